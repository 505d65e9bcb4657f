/*
 * Reads LogSwitch only when init runs, so a later change to the switch needs another call.
 */
package logging;

import debug.LogSwitch;

/**
 * 启动时按调试开关设置日志输出。
 */
public class LogManager {

  public static void init() {
    Logger.setEnabled(LogSwitch.isLogEnabled());
  }
}
