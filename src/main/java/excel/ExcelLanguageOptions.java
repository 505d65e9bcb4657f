/*
 * Holds three parallel tables in the same order (auto, Chinese, English, Japanese, Korean):
 * language ids, name resource ids and display-name resource ids, of which only the display table
 * is exposed.
 */
package excel;

import com.ellevik.scannerhd.scanner.R;

/**
 * excel识别语言的列表
 */
public class ExcelLanguageOptions {

    //导出excel支持语言的id列表
    //顺序为 自动，中文，英文，日语，韩语
    private static final int[] languageCodes = {1, 2, 3, 4, 5};
    //语言内部的名字列表
    //顺序为 自动，中文，英文，日语，韩语
    private static final int[] languageNameIds = {R.string.excel_language_str_select_auto, R.string.excel_language_str_select_china, R.string.excel_language_str_select_eng, R.string.excel_language_str_select_japan, R.string.excel_language_str_select_korea};

    //语言对应的显示名字，用于显示部分
    //顺序为 自动，中文，英文，日语，韩语
    private static final int[] languageShowNameIds = new int[]{R.string.excel_language_str_select_auto_show, R.string.excel_language_str_select_china, R.string.excel_language_str_select_eng, R.string.excel_language_str_select_japan, R.string.excel_language_str_select_korea};

    /**
     * 获取显示的语言选择的列表的显示id
     *
     * @return 语言显示名字的字符串资源id数组
     */
    public int[] getLanguageShowNameIds() {
        // Returns the shared static array itself, so a caller that writes into it changes it for
        // every later caller.
        return languageShowNameIds;
    }
}
