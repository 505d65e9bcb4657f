/*
 * Static search over lists of BaseSearchData. For each item it walks the sort-data map, clears the
 * range of each visited entry, stores an ExpandRange on the first entry that matches and adds the
 * item to the result. Input made only of ASCII letters and digits goes through fuzzy search, which
 * tries a case-insensitive substring match, then a full-pinyin match, then a first-letter match.
 * Any other input gets the substring match only. Results keep the input order until sortSearchList
 * sorts them in place.
 */
package com.ellevik.scannerhd.core.base.search;

import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseSortData;

import app.file.CollectionUtils;

import app.search.SearchDataComparator;

import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

//搜索之类,静态类
public class SearchHelper {

    //根据情况进行搜索
    public static <T extends BaseSearchData> List<T> search(List<T> allList, String content) {
        // Empty or null content fails the letter/digit check and goes to exactSearch, which
        // returns null for it. Content such as "ab1" goes fuzzy, while "ab 1" or Chinese text goes
        // exact.
        if (isOnlyContainDigitalAndLetter(content)) {//模糊搜索
            return fuzzySearch(allList, content);
        } else {//精确搜索
            return exactSearch(allList, content);
        }
    }

    //是否是只包含数字或者字母
    private static boolean isOnlyContainDigitalAndLetter(String content) {
        if (TextUtils.isEmpty(content)) {
            Logger.error("isOnlyContainDigitalAndLetter() content is null>error!");
            return false;
        }
        // The * also accepts an empty string, but empty input has already returned false above.
        String rul = "[0-9A-Za-z]*";
        return content.matches(rul);
    }

    //获取精确匹配的被搜索的数据
    private static <T extends BaseSearchData> List<T> exactSearch(List<T> allList, String content) {
        if (TextUtils.isEmpty(content)) {
            Logger.error("exactSearch() content is null>error!");
            return null;
        }
        // A null or empty list returns null rather than an empty list; a list with no matches
        // returns an empty list.
        if (CollectionUtils.isNotEmpty(allList)) {
            List<T> resultList = new ArrayList<>();
            for (T t : allList) {
                Map<Integer, BaseSortData> sortDataMap = t.getSortDataMap();
                if (CollectionUtils.isNotEmpty(sortDataMap)) {
                    for (Map.Entry<Integer, BaseSortData> entry : sortDataMap.entrySet()) {
                        BaseSortData baseSortData = entry.getValue();
                        if (baseSortData == null)
                            continue;
                        // Cleared before testing so an entry that does not match now holds no
                        // range. Entries after the matching one are not visited and keep whatever
                        // range they had.
                        baseSortData.setRange(null);
                        ExpandRange range = getExactMatchRange(baseSortData, content);
                        if (range != null) {
                            baseSortData.setRange(range);
                            // Each item is added at most once, however many of its entries would
                            // match.
                            resultList.add(t);
                            break;//BaseSortData只要找到就退出循环，不再查找其它BaseSortData
                        }
                    }
                }

            }
            return resultList;
        } else {
            Logger.error("exactSearch() allList is null>error!");
            return null;
        }
    }

    //获取被搜索的数据的模糊匹配的范围
    private static <T extends BaseSearchData> List<T> fuzzySearch(List<T> allList, String content) {
        if (TextUtils.isEmpty(content)) {
            Logger.error("fuzzySearch() content is null>error!");
            return null;
        }
        if (CollectionUtils.isNotEmpty(allList)) {
            List<T> resultList = new ArrayList<>();
            for (T t : allList) {
                Map<Integer, BaseSortData> sortDataMap = t.getSortDataMap();
                if (CollectionUtils.isNotEmpty(sortDataMap)) {
                    for (Map.Entry<Integer, BaseSortData> entry : sortDataMap.entrySet()) {
                        BaseSortData baseSortData = entry.getValue();
                        if (baseSortData == null)
                            continue;
                        baseSortData.setRange(null);
                        // A substring hit wins over pinyin and first-letter hits, so letter-only
                        // input that matches this way gets MATCH_TYPE_KEY_EXACT.
                        ExpandRange range = getExactMatchRange(baseSortData, content);//优先精确匹配
                        if (range == null) {//后模糊匹配
                            range = getFuzzyMatchRange(baseSortData, content);
                        }
                        if (range != null) {
                            baseSortData.setRange(range);
                            resultList.add(t);
                            break;//BaseSortData只要找到就退出循环，不再查找其它BaseSortData
                        }
                    }
                }

            }
            return resultList;
        } else {
            Logger.error("fuzzySearch() allList is null>error!");
            return null;
        }
    }

    //获取精确匹配的范围
    private static <T extends BaseSortData> ExpandRange getExactMatchRange(T t, String content) {
        if (TextUtils.isEmpty(content)) {
            Logger.error("getExactMatchRange() content is null>error!");
            return null;
        }
        if (t == null) {
            Logger.error("getExactMatchRange() t is null>error!");
            return null;
        }
        // Both sides are uppercased, so the test ignores case. Example: content "scan" against "HD
        // Scanner" gives index 3, so offset 3 and count 4, counted in characters of searchValue.
        content = content.toUpperCase();
        int length = content.length();
        String oriKeyValue = t.searchValue;
        // Items without a searchValue never match this way.
        if (TextUtils.isEmpty(oriKeyValue)) {
            return null;
        }
        oriKeyValue = oriKeyValue.toUpperCase();//转为大写
        ExpandRange range = null;
        int indexOf = oriKeyValue.indexOf(content);
        if (indexOf != -1) {
            range = new ExpandRange();
            range.setMatchType(ExpandRange.MATCH_TYPE_KEY_EXACT);
            range.setOffset(indexOf);
            range.setCount(length);
        }
        return range;
    }

    //获取首字母匹配的位置、范围
    private static <T extends BaseSortData> ExpandRange getFirstSpellMatchRange(T t, String content) {
        if (t == null) {
            Logger.error("getFirstSpellMatchRange() t is null>error!");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            Logger.error("getFirstSpellMatchRange() contentUpperCase is null>error!");
            return null;
        }
        ExpandRange range = null;
        //获取首字母
        String firstSpell = t.firstSpell;
        if (!TextUtils.isEmpty(firstSpell)) {
            int indexOf = firstSpell.indexOf(content);
            if (indexOf != -1) {
                range = new ExpandRange();
                range.setMatchType(ExpandRange.MATCH_TYPE_KEY_FIRST_SPELL);
                range.setOffset(indexOf);
                range.setCount(content.length());
            }
        }
        return range;
    }

    //获取模糊匹配的位置、范围
    private static <T extends BaseSortData> ExpandRange getFuzzyMatchRange(T t, String content) {
        if (TextUtils.isEmpty(content)) {
            Logger.error("getFuzzyMatchRange() content is null>error!");
            return null;
        }
        if (t == null) {
            Logger.error("getFuzzyMatchRange() t is null>error!");
            return null;
        }
        content = content.toUpperCase();
        // Full pinyin is tried before first letters, so content that fits both gets
        // MATCH_TYPE_KEY_PINYIN.
        ExpandRange range = getPinyinMatchRange(t, content);
        if (range == null) {//尝试首字母匹配
            range = getFirstSpellMatchRange(t, content);
        }
        return range;
    }

    //获取全拼匹配的位置、范围
    private static <T extends BaseSortData> ExpandRange getPinyinMatchRange(T t, String content) {
        if (t == null) {
            Logger.error("getPinyinMatchRange() t is null>error!");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            Logger.error("getPinyinMatchRange() contentUpperCase is null>error!");
            return null;
        }
        ExpandRange range = null;
        //获取全拼
        String pinyin = t.pinyin;
        if (!TextUtils.isEmpty(pinyin)) {
            int indexOf = pinyin.indexOf(content);
            // Only the first occurrence of content in pinyin is checked. If it does not start
            // where a pinyinList entry starts, the result stays null.
            if (indexOf != -1) {//找到了全拼(可能是中间，也可能是开头)
                //获取所有汉字的全拼
                List<String> pinyinList = t.pinyinList;
                if (CollectionUtils.isNotEmpty(pinyinList)) {
                    int offset = 0;
                    int count = 0;
                    int sum = 0;
                    //找出全拼匹配开始的索引值(全拼匹配错一个字符就不行)
                    for (int i = 0; i < pinyinList.size() && sum <= indexOf; i++) {
                        if (sum == indexOf) {
                            offset = i;
                            //找出全拼的范围，注意可能部分匹配(部分匹配只能算一个要匹配的字符)
                            int sumTmp = 0;
                            int contentLen = content.length();
                            // Counts entries from i until their total length covers the content,
                            // so a partly matched last entry still counts as one. "SA" covers 2 of
                            // the 3 letters of SAN and gives count 1. If the entries run out
                            // first, count stays 0.
                            for (int j = i; j < pinyinList.size(); j++) {
                                sumTmp += pinyinList.get(j).length();
                                if (sumTmp >= contentLen) {//已经找到了
                                    count = j - i + 1;
                                    break;
                                }
                            }
                            range = new ExpandRange();
                            range.setMatchType(ExpandRange.MATCH_TYPE_KEY_PINYIN);
                            range.setOffset(offset);
                            range.setCount(count);
                            break;
                        }
                        sum += pinyinList.get(i).length();
                    }
                }
            }
        }
        return range;
    }

    //对搜索结果集合进行排序
    public static <T extends BaseSearchData> void sortSearchList(List<T> searchList, SearchDataComparator<T> comparator) {
        // Sorts the list in place. A null or empty list, or a null comparator, leaves it unchanged
        // and only logs an error.
        if (!CollectionUtils.isNotEmpty(searchList)) {
            Logger.error("sortSearchList() searchList is null>error!");
            return;
        }
        if (comparator == null) {
            Logger.error("sortSearchList() comparator is null>error!");
            return;
        }
        Collections.sort(searchList, comparator);
    }
}
