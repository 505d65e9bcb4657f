package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the manifest's application and launcher
 * activity under Robolectric, follows the activities it starts as they run in real time, prints each one with
 * its texts and saves a screenshot of the last as target/start-screen.png. Not a test: its name keeps it out of
 * the default run.
 * The app talks to the stand-in server (stubs/server), which its debug server switch points it at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The debug page's server switch (DebugActivity, ServerTypeHolder type 1): the test host, which the
        // JVM's hosts file maps to the stand-in server on this machine.
        app.getSharedPreferences("app_debug_config", Context.MODE_PRIVATE).edit().putInt("server_type_key", 1).commit();
        StandInServer.start();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            System.out.println("the manifest names no launcher activity");
            return;
        }
        Activity activity = null;
        for (int step = 0; step < 5 && intent != null; step++) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // As a person watching: the screen runs in real time (its requests and delays) until it starts the
            // next one, or until what it shows has settled, or until a limit long enough for a loaded machine.
            String shown = "";
            long now = System.nanoTime(), settled = now, limit = now + TimeUnit.SECONDS.toNanos(120);
            while (Shadows.shadowOf(activity).peekNextStartedActivity() == null && System.nanoTime() < limit) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                Thread.sleep(250);
                StringBuilder texts = new StringBuilder();
                collectTexts(activity.getWindow().getDecorView(), texts);
                if (!texts.toString().equals(shown)) {
                    shown = texts.toString();
                    settled = System.nanoTime();
                } else if (!shown.isEmpty() && System.nanoTime() - settled > TimeUnit.SECONDS.toNanos(10)) {
                    break;
                }
            }
            System.out.println("on screen: " + activity.getClass().getName());
            System.out.print(shown);
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append("  ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
