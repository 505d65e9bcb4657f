/*
 * Static helpers that parse strings into numbers and return a fallback value instead of throwing
 * on null or malformed input.
 */
package com.allenliu.versionchecklib.utils;

public class DataTypeConvertInUpdateUtils {
    /**
     * 转换String to Float
     */
    public static float string2Float(String str) {
        try {
            return Float.parseFloat(str);
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * 转换String to Int
     * 默认如果转换失败，返回值是-1
     */
    public static int string2Int(String intStr) {
        // A failed parse returns -1, so a caller can't tell a failure apart from a real input of
        // "-1".
        try {
            return Integer.parseInt(intStr);
        } catch (Exception e) {
            return -1;
        }

    }

    /**
     * Uses the same -1 fallback as string2Int, but for long values such as "9000000000".
     */
    public static long sting2Long(String longStr) {
        try {
            return Long.parseLong(longStr);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 字符串转换成int类型
     *
     * @param defaultNum 默认值 需要自己传入
     */
    public static int stringToInt(String str, int defaultNum) {
        int num;
        try {
            num = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
            num = defaultNum;
        }
        return num;
    }

    /**
     * Parses the text as a double and then truncates toward zero, so "3.9" gives 3 and "-2.7"
     * gives -2.
     */
    public static int stringToInt2(String str, int defaultNum) {
        double num;
        try {
            num = Double.parseDouble(str);
        } catch (Exception e) {
            e.printStackTrace();
            num = defaultNum;
        }
        return (int) num;
    }
}
