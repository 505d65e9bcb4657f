/*
 * Converts between millisecond timestamps and date strings through DateUtil, using two fixed
 * patterns for output and a pattern chosen by the caller for parsing.
 */
package app.audio

import app.file.DateUtil
import java.text.ParseException

/**
 * 录音的日期时间格式化
 */
object DurationFormatter {

    /**
     * 毫秒时间戳格式化为 yyyy-MM-dd HH:mm:ss，服务器任务的 createdAt 也是这个格式
     */
    fun formatTime(millis: Long): String {
        return DateUtil.formatTimestamp("yyyy-MM-dd HH:mm:ss", millis)
    }

    /**
     * 列表展示的日期：yyyy-MM-dd HH:mm
     */
    fun format(millis: Long): String {
        return DateUtil.formatTimestamp("yyyy-MM-dd HH:mm", millis)
    }

    /**
     * 按格式解析时间字符串为毫秒，为空或格式不符时返回 null
     */
    fun parseToMillis(time: String?, pattern: String): Long? {
        if (time.isNullOrEmpty()) {
            return null
        }
        return try {
            // If DateUtil returns no formatter, the safe calls also give null instead of throwing.
            DateUtil.getSimpleDateFormat(pattern)?.parse(time)?.time
        } catch (e: ParseException) {
            null
        }
    }
}
