/*
 * Turns byte counts held as strings into display text: a size in B, KB, MB or GB, a used/total
 * pair, a percentage and a progress-bar value.
 */
package app.file;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class SizeFormat {
    public static String formatFileSize(String fileS) {
        if (TextUtils.isEmpty(fileS)) {
            return "";
        }

        if (!DigitUtils.isNumeric(fileS)) {
            return "";
        }

        long fileL;
        try {
            fileL = Long.valueOf(fileS);
        } catch (Exception e) {
            // Reached when text passes the numeric check yet does not parse as a long.
            return "-";
        }

        if (fileL == 0) {
            return "0MB";
        }

        DecimalFormat df = new DecimalFormat("#.0");
        String fileSizeString = "";
        String wrongSize = "";
        if (fileL < 0) {
            return wrongSize;
        }

        // Units step by powers of 1024 and "#.0" keeps one decimal: 1536 gives "1.5KB", 500 gives
        // "500.0B".
        if (fileL < 1024) {
            fileSizeString = df.format((double) fileL) + "B";
        } else if (fileL < 1048576) {
            fileSizeString = df.format((double) fileL / 1024) + "KB";
        } else if (fileL < 1073741824) {
            fileSizeString = df.format((double) fileL / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileL / 1073741824) + "GB";
        }

        return fileSizeString;
    }

    public static String formatSizeRatio(String sizeUsed, String sizeTotal) {
        String size_1 = formatFileSize(sizeUsed);
        String size_2 = formatFileSize(sizeTotal);
        // Total comes first: used "512" and total "2048" give "2.0KB/512.0B".
        return size_2 + "/" + size_1;
    }

    public static String formatPercent(String xS, String yS) {
        if (TextUtils.isEmpty(xS) || TextUtils.isEmpty(yS)) {
            return "";
        }

        if (!DigitUtils.isNumeric(xS)) {
            return "";
        }

        if (!DigitUtils.isNumeric(yS)) {
            return "";
        }

        // x comes from yS and y from xS, so the ratio is xS over yS: "1" and "3" give "33.33%".
        long x = Long.valueOf(yS);
        long y = Long.valueOf(xS);
        if (x == 0) {
            return "";
        }

        float percent = (float) y / x;
        if (percent == 0) {
            return "0.00%";
        }

        // Ratios under 0.0001 but not zero print as the smallest shown value.
        if (percent < 0.0001) {
            return "0.01%";
        }

        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String p = decimalFormat.format(percent * 100);// format 返回的是字符串
        // "#.00" drops the leading zero, so 0.5 would print as ".50" without this prefix.
        if (p.startsWith(".")) {
            p = "0" + p;
        }

        p = p + "%";
        return p;
    }

    public static int calcProgressValue(String sizeUsed, String sizeTotal, int maxValue) {
        long size_total = 0;
        long size_used = 0;
        try {
            size_total = Long.parseLong(sizeTotal);
            size_used = Long.parseLong(sizeUsed);
            if (size_total == 0) {
                return 0;
            }
            // The cast truncates: used 299, total 1000, max 100 gives 29.
            return (int) ((double) size_used * 1 / size_total * maxValue);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseLongOrZero(String vx) {
        long out = 0;
        try {
            out = Long.parseLong(vx);
        } catch (NumberFormatException e) {
            // Null or non-numeric text lands here, giving 0.
            out = 0;
        }
        return out;
    }
}
