/*
 * String helpers for file names: removing unwanted characters, adding Office suffixes,
 * URL-encoding, and picking a free numbered name in a folder. The methods are independent, and
 * getUniqueFileName is the only one that reads or changes the file system.
 */
package app.file;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileNames {
    public static String sanitizeFileName(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        Log.d("TAG", "checkAndDeleteIllegalCharInFileName:input=" + str);
        Pattern pattern = Pattern.compile("[?]|[？]|[@]|[#]|[$]|[&]|[(]|[)]|[（]|[）]|[\\\\]|[;]|[；]|[|]|[<]|[>]|[\']|[“]|[”]|[\"]|[/]", 66);
        Matcher matcher = pattern.matcher(str);
        // Each match removes every occurrence of that character from str, while the matcher keeps
        // scanning the original text.
        while (matcher.find()) {
            str = str.replace(matcher.group(), "");
        }
        // At most one leading +, - or . is dropped: "+1(2).pdf" ends as "12.pdf", "-.x" as ".x".
        if (!str.startsWith("+")) {
            if (str.startsWith("-")) {
                str = str.replaceFirst("\\-", "");
            } else if (str.startsWith(".")) {
                str = str.replaceFirst(".", "");
            }
        } else {
            str = str.replaceFirst("\\+", "");
        }
        Log.d("TAG", "checkAndDeleteIllegalCharInFileName:out=" + str);
        return str;
    }

    public static String appendXlsxSuffix(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        // The suffix test is case-sensitive, so "a.XLSX" becomes "a.XLSX.xlsx"; appendDocxSuffix
        // behaves the same.
        if (string.endsWith(".xlsx")) {
            return string;
        }
        return string + ".xlsx";
    }

    public static String appendDocxSuffix(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        if (string.endsWith(".docx")) {
            return string;
        }
        return string + ".docx";
    }

    public static String urlEncode(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }

        try {
            // Form encoding turns spaces into + and reserved characters into %XX: "a b&c" gives
            // "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns name + ext, or name(n) + ext with n one above the highest index
     * already used in location when name + ext is taken.
     */
    public static String getUniqueFileName(File location, String name, String ext) {
        if (location == null || TextUtils.isEmpty(name)) {
            return "";
        }

        // ext is appended as given, so it must carry its own dot.
        String fileName = name + ext;
        if (!location.exists()) {
            // mkdir creates only this last level; a new folder holds no clash, so the plain name
            // is returned.
            location.mkdir();
            return fileName;
        }

        File[] files = location.listFiles();
        if ((files == null) || (files.length == 0)) {
            return fileName;
        }

        File dst = new File(location, fileName);
        if (!dst.exists()) {
            return fileName;
        }

        int o_index = -1;
        int i_start;
        int i_end;
        String temp;
        int temp_i = 0;
        int len = 0;
        // A file counts when the text before its first ( equals name, whatever its extension; the
        // text up to the first ) is the index, with non-numbers read as 0. With doc.pdf,
        // doc(1).pdf and doc(3).pdf present the result is doc(4).pdf.
        for (final File file : files) {
            temp = file.getName();
            if (fileName.equals(temp) && o_index < 0) {
                o_index = 0;
                continue;
            }
            len = temp.length();
            i_start = temp.indexOf("(");
            if (i_start < 0) {
                continue;
            }

            i_end = temp.indexOf(")");
            if (i_end < 0 || i_start >= i_end || i_start == len - 1) {
                continue;
            }

            if (name.equals(temp.substring(0, i_start))) {//相同的前缀
                //截取，判断是否为数字
                temp_i = NumberParseUtil.parseIntOrDefault(temp.substring(i_start + 1, i_end), 0);
                if (temp_i > o_index) {
                    o_index = temp_i;
                }
            }
        }

        return o_index < 0 ? fileName : (new StringBuilder(name).append("(").append(o_index + 1).append(")").append(ext)).toString();
    }
}
