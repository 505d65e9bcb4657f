package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.setting.SettingFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import debug.ServerTypeHolder;
import standin.StandInServer;

/**
 * What the account, cloud and VIP tests share: the app pointed at the stand-in server by its debug server
 * switch, MainActivity on its settings tab, and a user's taps from one screen to the next.
 */
public final class Screens {

    public static void useStandInServer() throws Exception {
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
    }

    /** Runs the main looper until the condition holds, while the app's requests run. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.call());
    }

    /** A tap, a second after the last one, so that the app's double-tap guards let it through. */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue("cannot be tapped", view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The text of the last toast, whether the app shows it as plain text or in its own prompt view. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView prompt = toast.getView().findViewById(R.id.tv_prompt);
        return prompt == null ? null : prompt.getText().toString();
    }

    /** MainActivity with its settings tab shown. */
    public static MainActivity openSettingsTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        tap(main.findViewById(R.id.navigation_settings));
        idleUntil(() -> main.getSupportFragmentManager().getPrimaryNavigationFragment() instanceof SettingFragment);
        return main;
    }

    public static View settingsPage(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().getPrimaryNavigationFragment();
        return shown.requireView();
    }

    /** Taps the view and starts the screen that the tap started, after checking which it is. */
    public static <T extends Activity> T open(Activity from, View tapped, Class<T> expected) throws Exception {
        tap(tapped);
        return next(from, expected);
    }

    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
