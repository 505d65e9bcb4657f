/*
 * Fills the pinyin-based sort fields of BaseSortData objects and orders the objects by those
 * fields. fillPinyin must run on each object before sorting, because the comparator reads only
 * sortLetters and pinyin. Objects group by first letter, with "@" ahead of and "#" after every
 * different letter, and ties break on the full pinyin string. One comparator instance is shared
 * and created on first use.
 */
package app.util;

import android.text.TextUtils;

import com.ellevik.scannerhd.cloud.util.PinyinTool;
import com.ellevik.scannerhd.core.base.BaseSortData;

import java.util.Comparator;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SortUtils {
    //保存了一个实例，懒汉式，用到时才实例化
    private static PinyinComparator comparator;
    /**
     * Fills the pinyin, pinyinList, sortLetters and firstSpell fields of t. A null text leaves t
     * unchanged.
     */
    public static <T extends BaseSortData> void fillPinyin(T t,String text){
        if (text == null) {
            return;
        }
        String pinyin = "";
        String sortString = "";
        String firstSpell="";
        // If conversion throws, pinyin stays empty, t.pinyin and t.pinyinList keep their earlier
        // values, and the first character of text is used instead.
        PinyinTool tool = new PinyinTool();
        try {
            pinyin = tool.toPinyinUpper(text,"");
            t.pinyin = pinyin;
            t.pinyinList = tool.toPinyinList(text);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(pinyin) && pinyin.length() >= 1) {
            sortString = pinyin.substring(0, 1);
        } else if (!TextUtils.isEmpty(text)) {
            sortString = text.substring(0, 1);
        }
        // Anything that is not a single A to Z letter, including empty text, gets "#", so digits
        // and symbols sort after letters.
        sortString = sortString.toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            t.sortLetters = sortString.toUpperCase();
        } else {
            t.sortLetters = "#";
        }
        PinyinTool spellTool = new PinyinTool();
        try {
            // A failure here is ignored and leaves t.firstSpell as it was.
            firstSpell = spellTool.toPinyinLetters(text);
            t.firstSpell = firstSpell.toUpperCase();
        } catch (Exception exx) {
            // 首字母获取失败时忽略
        }
    }
    public static PinyinComparator getComparator(){
        // Created lazily; the comparator holds no state, so one instance can serve every sort.
        if(comparator==null){
            comparator=new PinyinComparator<>();
        }
        return comparator;
    }
    public static class PinyinComparator<T extends BaseSortData> implements Comparator<T> {


        @Override
        public int compare(T o1, T o2) {
            String sortLetters1=o1.sortLetters;
            String sortLetters2=o2.sortLetters;
            // Empty sortLetters sort before everything else, and two empty values compare equal.
            if (TextUtils.isEmpty(sortLetters1)){
                return TextUtils.isEmpty(sortLetters2) ? 0 : -1;
            }else if (TextUtils.isEmpty(sortLetters2)){
                return 1;
            }
            boolean sameLetters = sortLetters1.equals(sortLetters2);
            // For different letters, "@" goes first and "#" goes last: A vs # gives -1, # vs @
            // gives 1, and @ vs # gives -1.
            if (!sameLetters && (sortLetters1.equals("@")|| sortLetters2.equals("#"))){
                return -1;
            }else if(!sameLetters && (sortLetters1.equals("#") || sortLetters2.equals("@"))){
                return 1;
            }else {
                try {
                    String pinyin1 = o1.pinyin;
                    String pinyin2 = o2.pinyin;
                    // Equal letters and pairs of ordinary letters both reach here. If either
                    // pinyin is empty, both sides fall back to their sortLetters, and
                    // String.compareTo then orders by UTF-16 code units.
                    if (TextUtils.isEmpty(pinyin1) || TextUtils.isEmpty(pinyin2)) {
                        pinyin1 = o1.sortLetters;
                        pinyin2 = o2.sortLetters;
                    }
                    return pinyin1.compareTo(pinyin2);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Reached only when the comparison above throws, and in that case o1 is reported as
            // greater.
            return 1;
        }
    }
}
