/*
 * Counts the activities that are started to tell when the whole app moves between foreground and
 * background. Only the started and stopped callbacks do any work.
 */
package mvp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells when the app comes to the foreground (its first activity starts) and when it goes to the
 * background (its last started activity stops).
 */
public class FrontBackMonitor implements Application.ActivityLifecycleCallbacks {

  private FrontBackListener listener;
  /**
   * Going from 0 to 1 fires onFront, and going back to 0 fires onBack. For example, when A starts
   * (1), B starts (2), A stops (1) and B stops (0), only the first start and the last stop are
   * reported, so moving between pages is not reported as leaving the app. The count only sees
   * starts after register, so register must run before any activity starts.
   */
  private int startedCount;

  public interface FrontBackListener {
    void onFront(Activity activity);

    void onBack(Activity activity);
  }

  public void register(Application application, FrontBackListener listener) {
    this.listener = listener;
    application.registerActivityLifecycleCallbacks(this);
  }

  @Override
  public void onActivityStarted(Activity activity) {
    startedCount++;
    if (startedCount == 1) {
      listener.onFront(activity);
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    startedCount--;
    if (startedCount == 0) {
      listener.onBack(activity);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }
}
