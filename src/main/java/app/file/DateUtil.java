/*
 * Formats and parses times with SimpleDateFormat objects drawn from a cache keyed by pattern. Each
 * helper gets its formatter from getSimpleDateFormat, and an empty pattern makes the helpers
 * return null, -1 or false.
 */
package app.file;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;

public class DateUtil {

    /**
     * Formatters are cached per pattern and each caller receives its own copy. The lock in getSimpleDateFormat
     * covers lookup and creation only, not later format or parse calls.
     */
    private final static Map<String, SimpleDateFormat> formatCache = new HashMap<>(4);

    /**
     * Null comes back only for an empty pattern. A non-empty invalid pattern makes the
     * SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String formatTimestamp(String format, long timestamp) {
        SimpleDateFormat simpleDateFormat = getSimpleDateFormat(format);
        if (null == simpleDateFormat) {
            Logger.warn("format simpleDateFormat is null>error!");
            return null;
        }
        return simpleDateFormat.format(timestamp);
    }

    /**
     * @param timeStr 格式需要为 yyyy-MM-dd'T'HH:mm:ssZZZZZ
     */
    public static long parseTimeToSeconds(String timeStr) {
        SimpleDateFormat sdf = getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        if (null == sdf) {
            Logger.warn("formatTimeStringToTimeStamp simpleDateFormat is null>error!");
            return -1;
        }
        try {
            Date date = sdf.parse(timeStr);
            if (null != date) {
                // Milliseconds are cut down to whole seconds, so 1500 ms gives 1. A return of -1
                // covers an empty pattern, a ParseException and a null Date.
                return date.getTime() / 1000;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Synchronizing the static method protects the plain HashMap during the get and the put, since
     * HashMap is not safe for concurrent use.
     */
    public synchronized static SimpleDateFormat getSimpleDateFormat(String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            Logger.warn("getSimpleDateFormat pattern is null>error!");
            return null;
        }

        SimpleDateFormat simpleDateFormat = formatCache.get(pattern);
        if (null == simpleDateFormat) {
            simpleDateFormat = new SimpleDateFormat(pattern);
            formatCache.put(pattern, simpleDateFormat);
        }
        return (SimpleDateFormat) simpleDateFormat.clone();
    }

    /**
     * 是否显示性 24H 24小时和 12 小时看个人设置
     */
    public static boolean is24HourFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    public static boolean isSameDay(long timestamp) {
        SimpleDateFormat sdf = getSimpleDateFormat("yyyy-MM-dd");
        if (null != sdf) {
            // Compares calendar days in the default time zone by formatting both instants as
            // yyyy-MM-dd. Two instants one hour apart on either side of local midnight give
            // different strings, and so false.
            return sdf.format(timestamp).equals(sdf.format(System.currentTimeMillis()));
        }

        return false;
    }

}
