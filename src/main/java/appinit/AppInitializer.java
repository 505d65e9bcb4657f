package appinit;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

/**
 * Last step of the application's start: hands the application to the utility library, so its
 * activity list and app lookups follow the app from its first activity on.
 */
public class AppInitializer {

  public static void init(Application application) {
    Utils.init(application);
  }
}
