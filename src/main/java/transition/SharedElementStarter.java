/*
 * Launching side of the zoom transition: packs the shared view and bitmap into extras with
 * ZoomBundles, starts the target activity, and turns off the default window animation.
 */
package transition;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import ui.zoom.ZoomBundles;

public class SharedElementStarter {

  private final Activity activity;
  private View sharedView;
  private Bitmap bitmap;

  private SharedElementStarter(Activity activity) {
    this.activity = activity;
  }

  public static SharedElementStarter of(Activity activity) {
    return new SharedElementStarter(activity);
  }

  public Bundle buildOptions() {
    return ZoomBundles.create(activity, sharedView, bitmap);
  }

  /**
   * The extras go on the intent before it starts, since the target reads them from its intent;
   * call setSharedView first.
   */
  public void startWithTransition(Intent intent) {
    intent.putExtras(buildOptions());
    activity.startActivity(intent);
    activity.overridePendingTransition(0, 0);
  }

  public SharedElementStarter setSharedView(View sharedView) {
    this.sharedView = sharedView;
    return this;
  }
}
