/*
 * Orders search results using only the first entry of each item's sort-data map. Keys are compared
 * first, with the lower key first; then a match type other than 1 comes before 1; then the smaller
 * offset comes first; then searchValue is compared as text. At each stage an item missing the data
 * (null map, empty map, null sort data, null range or null searchValue) sorts after one that has
 * it.
 */
package app.search;

import com.ellevik.scannerhd.core.base.BaseSortData;
import com.ellevik.scannerhd.core.base.search.BaseSearchData;
import com.ellevik.scannerhd.core.base.search.ExpandRange;

import app.file.CollectionUtils;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class SearchDataComparator<T extends BaseSearchData> implements Comparator<T> {
    /**
     * First entry in the map's own iteration order, so the result depends on the Map
     * implementation supplied; returns null when there are no entries.
     */
    private Map.Entry<Integer, BaseSortData> firstEntry(Map<Integer, BaseSortData> sortDataMap) {
        if (CollectionUtils.isEmpty(sortDataMap)) {
            return null;
        }
        Iterator<Map.Entry<Integer, BaseSortData>> iterator = sortDataMap.entrySet().iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return null;
    }

    @Override
    public int compare(T t1, T t2) {
        Map<Integer, BaseSortData> sortDataMap1 = t1.getSortDataMap();
        Map<Integer, BaseSortData> sortDataMap2 = t2.getSortDataMap();
        if (sortDataMap1 == null) {
            return 1;
        } else if (sortDataMap2 == null) {
            return -1;
        }
        Map.Entry<Integer, BaseSortData> kv1 = firstEntry(sortDataMap1);
        Map.Entry<Integer, BaseSortData> kv2 = firstEntry(sortDataMap2);
        if (kv1 == null) {
            return 1;
        } else if (kv2 == null) {
            return -1;
        }
        // For example, keys 2 and 5 give -1, so the key-2 item comes first.
        int type1 = kv1.getKey();
        int type2 = kv2.getKey();
        if (type1 < type2) {
            return -1;
        } else if (type1 > type2) {
            return 1;
        } else {
            BaseSortData sortData1 = kv1.getValue();
            BaseSortData sortData2 = kv2.getValue();
            if (sortData1 == null) {
                return 1;
            } else if (sortData2 == null) {
                return -1;
            } else {
                ExpandRange expandRange1 = sortData1.getRange();
                ExpandRange expandRange2 = sortData2.getRange();
                if (expandRange1 == null) {
                    return 1;
                } else if (expandRange2 == null) {
                    return -1;
                } else {
                    // matchType为1的排在后面
                    int matchType1 = expandRange1.getMatchType();
                    int matchType2 = expandRange2.getMatchType();
                    // For example, match types 1 and 0 give 1, so t1 is placed after t2.
                    if (matchType1 == 1
                            && matchType2 != 1) {
                        return 1;
                    } else if (matchType1 != 1
                            && matchType2 == 1) {
                        return -1;
                    }
                    // Offsets are compared only when both or neither match type is 1; for example,
                    // offsets 3 and 7 give -1.
                    int offset1 = expandRange1.getOffset();
                    int offset2 = expandRange2.getOffset();
                    if (offset1 < offset2) {
                        return -1;
                    } else if (offset1 > offset2) {
                        return 1;
                    } else {
                        String searchValue1 = sortData1.searchValue;
                        String searchValue2 = sortData2.searchValue;
                        if (searchValue1 == null) {
                            return 1;
                        } else if (searchValue2 == null) {
                            return -1;
                        }
                        // String.compareTo compares UTF-16 code units, so it is case-sensitive:
                        // "Apple" sorts before "apple".
                        return searchValue1.compareTo(searchValue2);
                    }
                }
            }
        }
    }

}
