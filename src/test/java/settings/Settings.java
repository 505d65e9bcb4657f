package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.setting.SettingFragment;
import com.ellevik.scannerhd.scanner.vp.startpage.StartPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import debug.ServerTypeHolder;
import standin.StandInServer;
import user.UserManager;

/**
 * What the settings tests share: the app pointed at the stand-in server by its debug server switch, MainActivity
 * opened on its settings tab, and a user's taps.
 */
public final class Settings {

    /**
     * The app on the stand-in server, signed out and with no VIP answer of this session yet, as in a new process
     * (an earlier test may have signed in or asked).
     */
    static void useStandInServer() throws Exception {
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
        UserManager.getInstance().logout();
    }

    /** Runs the main looper until the condition holds, while the app's background tasks run. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.call());
    }

    /** MainActivity, reached from the start page, with its settings tab shown. */
    static ActivityController<MainActivity> openSettingsTab() throws Exception {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.navigation_settings).performClick();
        idleUntil(() -> settingsTab(main) != null);
        return controller;
    }

    static SettingFragment settingsTab(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().getPrimaryNavigationFragment();
        return shown instanceof SettingFragment ? (SettingFragment) shown : null;
    }

    /** Clicks the view, checks which screen the click started and starts it. */
    static <T extends Activity> T open(Activity from, View clicked, Class<T> expected) throws Exception {
        clicked.performClick();
        return next(from, expected);
    }

    /** Starts the screen that the activity started last, after checking which it is. */
    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A finger's tap, for views that answer touches rather than clicks (the switches). */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Types a PIN on the password pad of a lock screen. */
    static void enterPin(Activity screen, String pin) {
        int[] keys = {R.id.iv_0, R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4, R.id.iv_5, R.id.iv_6, R.id.iv_7, R.id.iv_8, R.id.iv_9};
        for (char digit : pin.toCharArray()) {
            screen.findViewById(keys[digit - '0']).performClick();
        }
        // The pad hands the PIN on 200 ms after its fourth digit.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    /** Clicks the row that shows the text. */
    static void clickText(View root, String text) {
        View view = find(root, text);
        assertTrue("no row shows " + text, view != null);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
