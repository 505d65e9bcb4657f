package app.async;

import android.os.Process;

/**
 * Runs the wrapped runnable at the given thread priority (a Process.THREAD_PRIORITY_* value).
 */
public class PriorityRunnable implements Runnable {
  private final Runnable runnable;
  private final int priority;

  public PriorityRunnable(Runnable runnable, int priority) {
    this.runnable = runnable;
    this.priority = priority;
  }

  @Override
  public void run() {
    Process.setThreadPriority(this.priority);
    this.runnable.run();
  }
}
