/*
 * Turns durations in seconds or milliseconds into zero-padded hh:mm:ss text, and maps millisecond
 * positions to and from ten-thousandths of a total length. The millisecond formatter truncates to
 * whole seconds and hands off to the seconds formatter.
 */
package app.audio

/**
 * 时间格式化
 */
class TimeFormatter {

    companion object {

        /**
         * 将总秒数格式化为 hh:mm:ss
         */
        fun formatDuration(totalSeconds: Long?): String {
            if (totalSeconds == null) {
                return "00:00:00"
            } else {
                // Example: 3725 s gives 1 h, 2 min, 5 s, printed "01:02:05"; hours of 100 or more
                // print with all their digits.
                val hours = totalSeconds / 3600
                val minutes = (totalSeconds % 3600) / 60
                val seconds = (totalSeconds % 3600) % 60 / 1
                return if (hours == 0L) {
                    // 时为0时固定显示00
                    "00:%s:%s".format(padTwoDigits(minutes), padTwoDigits(seconds))
                } else {
                    "%s:%s:%s".format(padTwoDigits(hours), padTwoDigits(minutes), padTwoDigits(seconds))
                }
            }
        }

        /**
         * 毫秒格式化
         */
        fun formatDurationMillis(duration: Long?): String {
            // A null duration counts as zero, so it prints "00:00:00" like a null second count.
            val millis = duration ?: 0L
            // Integer division drops the remainder: 1999 ms becomes 1 s.
            val totalSeconds = millis / 1000
            return formatDuration(totalSeconds)
        }

        /**
         * 时间两个数字填充
         */
        private fun padTwoDigits(value: Long): String {
            // Negative values are not padded: -5 prints "-5".
            return if (value < 10) "0$value" else "$value"
        }

        /**
         * 缩放因子，控制精度
         */
        fun getScaleFactor(): Int {
            return 10000 // 10000 表示万分比精度
        }

        /**
         * 将时间(ms)按总时长转换为万分比
         */
        fun toScaledPercent(durationMillis: Int, totalMillis: Long): Int {
            // The multiply is done in Long before dividing to avoid Int overflow; 30000 ms of
            // 120000 ms gives 2500.
            return if (totalMillis == 0L) 0 else ((durationMillis * 10000L) / totalMillis).toInt()
        }

        /**
         * 将万分比还原为时间(ms)
         */
        fun fromScaledPercent(scaledPercent: Int, totalMillis: Long): Int {
            // 2500 of 120000 ms gives back 30000 ms; a zero total yields 0.
            return if (totalMillis == 0L) 0 else ((scaledPercent * totalMillis) / 10000).toInt()
        }
    }
}
