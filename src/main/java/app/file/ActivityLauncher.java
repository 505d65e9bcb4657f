package app.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import transition.SharedElementStarter;

public class ActivityLauncher {

    public static void start(Context context, Class<? extends Activity> cls) {
        start(context, cls, null);
    }

    /**
     * Extras may be null. A context that is no activity starts the screen in a new task.
     */
    public static void start(Context context, Class<? extends Activity> cls, Bundle extras) {
        context.startActivity(buildIntent(context, cls, extras));
    }

    /**
     * The new screen zooms out of sharedView when the context is an activity.
     */
    public static void start(Context context, Class<? extends Activity> cls, Bundle extras, View sharedView) {
        if (context instanceof Activity) {
            SharedElementStarter.of((Activity) context).setSharedView(sharedView)
                    .startWithTransition(buildIntent(context, cls, extras));
        } else {
            start(context, cls, extras);
        }
    }

    public static void finish(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    private static Intent buildIntent(Context context, Class<? extends Activity> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
