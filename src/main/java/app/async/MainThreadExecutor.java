/*
 * Runs each submitted task by posting it to a Handler bound to the given Looper, so tasks run one
 * after another on that Looper's thread.
 */
package app.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
  private final Handler handler;

  public MainThreadExecutor(Looper looper) {
    this.handler = new Handler(looper);
  }

  @Override
  public final void execute(Runnable command) {
    this.handler.post(command);
  }
}
