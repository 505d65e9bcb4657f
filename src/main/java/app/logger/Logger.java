package app.logger;

import android.util.Log;

/**
 * 应用日志打印工具。
 */

public class Logger {

  /**
   * Each method logs only when logLevel is at or below its threshold: verbose 0, debug 1, info 2,
   * error 4. At 5, every call returns early.
   */
  private static int logLevel = 5;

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
