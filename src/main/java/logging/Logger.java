package logging;

import android.util.Log;

/**
 * 应用日志打印工具。
 */

public class Logger {

  /**
   * Each method logs only when logLevel is at or below its threshold: verbose 0, debug 1, info 2, warn 3,
   * error 4. At 5, every call returns early.
   */
  private static int logLevel = 5;

  private static final String TAG = "ScannerHD";

  /**
   * 打开或关闭日志：打开时全部级别都输出，关闭时全部不输出。
   */
  public static void setEnabled(boolean enabled) {
    logLevel = enabled ? 0 : 5;
  }

  public static void debug(String msg) {
    debug(TAG, msg);
  }

  public static void d(String msg) {
    debug(TAG, msg);
  }

  public static void d(String tag, String msg) {
    debug(tag, msg);
  }

  public static void tagDebug(String tag, String msg) {
    debug(tag, msg);
  }

  public static void debugWithTag(String tag, String msg) {
    debug(tag, msg);
  }

  public static void log(String msg) {
    debug(TAG, msg);
  }

  public static void log(String tag, String msg) {
    debug(tag, msg);
  }

  public static void logWithTag(String tag, String msg) {
    debug(tag, msg);
  }

  /**
   * 写入 DEBUG 的信息。
   * @param tag TAG。
   * @param msg 消息内容。
   */
  public static void debug(String tag, String msg) {
    if (logLevel > 1) {
      return;
    }
    Log.d(tag, msg);
  }
  public static void debugFormat(String tag, String format, Object... objects) {
    if (logLevel > 1) {
      return;
    }
    // With no arguments the format text is logged as it is, so a literal % can't throw.
    Log.d(tag, objects.length > 0 ? String.format(format, objects) : format);
  }

  /**
   * 写入 ERROR 的信息。
   * @param tag TAG。
   * @param msg 消息内容。
   */
  public static void error(String tag, String msg) {
    // Error output is suppressed only once logLevel is above 4.
    if (logLevel > 4) {
      return;
    }
    Log.e(tag, msg);
  }

  public static void error(String msg) {
    error(TAG, msg);
  }

  public static void e(String msg) {
    error(TAG, msg);
  }

  public static void e(String tag, String msg) {
    error(tag, msg);
  }

  public static void errorWithTag(String tag, String msg) {
    error(tag, msg);
  }

  public static void tagError(String tag, String msg) {
    error(tag, msg);
  }

  /**
   * 写入 WARN 的信息。
   * @param tag TAG。
   * @param msg 消息内容。
   */
  public static void warn(String tag, String msg) {
    if (logLevel > 3) {
      return;
    }
    Log.w(tag, msg);
  }

  public static void warn(String msg) {
    warn(TAG, msg);
  }

  /**
   * 写入 INFO 的信息。
   * @param tag TAG。
   * @param msg 消息内容。
   */
  public static void info(String tag, String msg) {
    if (logLevel > 2) {
      return;
    }
    Log.i(tag, msg);
  }

  public static void info(String msg) {
    info(TAG, msg);
  }

  public static void infoFormat(String tag, String format, Object... objects) {
    if (logLevel > 2) {
      return;
    }
    Log.i(tag, objects.length > 0 ? String.format(format, objects) : format);
  }

  /**
   * 写入 VERBOSE 的信息，使用方法参见 {@code String.format()} 方法。
   * @param tag TAG。
   * @param format 消息格式。
   * @param objects 格式参数。
   */
  public static void verbose(String tag, String format, Object... objects) {
    if (logLevel > 0) {
      return;
    }
    Log.v(tag, objects.length > 0 ? String.format(format, objects) : format);
  }
}
