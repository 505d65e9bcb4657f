/*
 * Turns Chinese text into Hanyu Pinyin with pinyin4j, returned as initials, as one joined string,
 * or as a list with one entry per char. Chars with a code above 128 are looked up and the first
 * reading is used. Other chars, and chars the library gives no reading for, pass through
 * unchanged. The format field is shared: toPinyinJoined and toPinyinListWithCase overwrite its
 * case type, and that change stays for later calls.
 */
package com.ellevik.scannerhd.cloud.util;

import com.blankj.utilcode.util.StringUtils;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** 汉字转换位汉语拼音首字母，英文字符不变 */
public class PinyinTool {

  HanyuPinyinOutputFormat format = null;

  public PinyinTool() {
    format = new HanyuPinyinOutputFormat();
    format.setCaseType(HanyuPinyinCaseType.UPPERCASE); // 大写
    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 无音标
  }

  /** 获取汉字串拼音首字母，英文字符不变 */
  public String toPinyinLetters(String chinese) {
    if (StringUtils.isEmpty(chinese)) {
      return "";
    }
    String pinyinLetters = "";
    char[] chineseChars = chinese.toCharArray();
    // A local format, so case changes that other methods make to the field never affect this
    // method's output.
    HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
    format.setCaseType(HanyuPinyinCaseType.UPPERCASE); // 大写
    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 无音标
    for (char c : chineseChars) {
      // 如果字符是中文
      if (c > 128) {
        try {
          String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, format);
          if (pinyinArray != null) {
            // Only the first letter of the first reading is kept, and any further readings of the
            // char are ignored.
            pinyinLetters += pinyinArray[0].charAt(0);
          }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
          badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
      } else {
        // 非中文
        pinyinLetters += c;
      }
    }
    // replace all chars that aren't characters
    pinyinLetters = pinyinLetters.replaceAll("\\W", "").trim();
    // Example: for 中文 A-1 the two Han chars give Z and W, and the space, A, hyphen and 1 are
    // appended as they are. Removing non-word chars then leaves ZWA1, since digits and underscores
    // are kept.
    return pinyinLetters;
  }

  /**
   * 得到大写的拼音
   */
  public String toPinyinUpper(String src, String split)
      throws BadHanyuPinyinOutputFormatCombination {
    // With UPPERCASE the joined result is upper-cased as a whole, so Latin letters in src come
    // back upper-case too.
    return toPinyinJoined(src, split, Type.UPPERCASE);
  }

  /**
   * 汉字转拼音 将汉字转化为拼音，并用split分割 如果是非汉字，则不进行转换
   */
  public String toPinyinJoined(String src, String split, Type type)
      throws BadHanyuPinyinOutputFormatCombination {
    String pinyinName = "";
    char[] nameChar;
    if (src == null || src.trim().length() == 0) {
      return "";
    }
    if (type == Type.UPPERCASE) {
      // FIRSTUPPER falls into the lowercase branch, and its capital is added per reading below.
      format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
    } else {
      format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
    }

    nameChar = src.toCharArray();

    for (int i = 0; i < nameChar.length; i++) {
      if (nameChar[i] > 128) {
        String[] array = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], format);
        if (array != null) {
          String first = array[0];
          if (type == Type.FIRSTUPPER) {
            first = array[0];
            first = first.toUpperCase().charAt(0) + first.substring(1);
          }
          // The separator follows each converted char except the last char of the input, and it
          // never follows a pass-through char. So 中a with - gives zhong-a, a中 gives azhong, and 中文
          // with a space and FIRSTUPPER gives Zhong Wen.
          pinyinName += (first + ((i == nameChar.length - 1) ? "" : split));
        } else {
          pinyinName += nameChar[i];
        }
      } else {
        pinyinName += nameChar[i];
      }
    }
    // Only UPPERCASE upper-cases the whole result. LOWERCASE and FIRSTUPPER keep the case built
    // above.
    return type == Type.UPPERCASE ? pinyinName.trim().toUpperCase() : pinyinName.trim();
  }

  /**
   * 拼音的类型
   *
   * <p>UPPERCASE：全部大写 LOWERCASE：全部小写 FIRSTUPPER：首字母大写
   */
  public static enum Type {
    UPPERCASE,
    LOWERCASE,
    FIRSTUPPER;
  }

  /**
   * 得到汉字的大写拼音列表
   */
  public List<String> toPinyinList(String src) throws BadHanyuPinyinOutputFormatCombination {
    return toPinyinListWithCase(src, Type.UPPERCASE);
  }

  /**
   * 汉字转拼音 将汉字内容(多个汉字)转为列表，取拼音的全字母。 如果是数字，则原样返回 如果是非汉字，则不进行转换
   */
  public List<String> toPinyinListWithCase(String src, Type type)
      throws BadHanyuPinyinOutputFormatCombination {
    // Unlike toPinyinJoined, null or blank input gives null rather than an empty list, so callers
    // must check for null.
    if (src == null || src.trim().length() == 0) {
      return null;
    }
    if (type == Type.UPPERCASE) {
      format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
    } else {
      format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
    }

    char[] nameChar = src.toCharArray();

    List<String> pinyinList = new ArrayList<>();
    // Each char yields exactly one entry, so the list is as long as src. For example, 中a with
    // FIRSTUPPER gives Zhong and a.
    for (int i = 0; i < nameChar.length; i++) {
      if (nameChar[i] > 128) {
        String[] array = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], format);
        if (array != null) {
          String first = array[0];
          if (type == Type.FIRSTUPPER) {
            first = first.toUpperCase().charAt(0) + first.substring(1);
          }
          pinyinList.add(first);
        } else {
          pinyinList.add(nameChar[i] + "");
        }
      } else {
        pinyinList.add(nameChar[i] + "");
      }
    }
    return pinyinList;
  }

}
