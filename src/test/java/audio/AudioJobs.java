package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ellevik.scannerhd.audio.repository.AudioRepository;
import com.ellevik.scannerhd.audio.vp.audiomain.AudioMainActivity;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import analytics.manager.ActivityStack;
import app.login.presenter.SmsCodeCountdown;
import app.record.RecordInfo;
import audio.source.AudioDataSourceProvider;
import standin.StandInServer;
import standin.UserEndpoints;
import user.UserManager;

/**
 * Test helper for the audio jobs: the app on the stand-in server, signed out, entering the audio hub as the home
 * tab's tile does and signing in through the hub's own sheet, picking a recording in the system picker, and the
 * wait for the app's background work and its answers on the main thread.
 */
final class AudioJobs {

    private AudioJobs() {
    }

    /**
     * The app on the stand-in server (its debug server switch), signed out, with the audio module's process-wide
     * caches, the page stack and the SMS resend countdown cleared as in a new process, and the media permissions the user granted.
     */
    static void start() throws Exception {
        Context context = BaseApplication.getInstance();
        StandInServer.start();
        UserManager.getInstance().logout();
        ActivityStack.getInstance().finishAll();
        Field countdown = SmsCodeCountdown.class.getDeclaredField("timer");
        countdown.setAccessible(true);
        ((CountDownTimer) countdown.get(SmsCodeCountdown.getInstance())).onFinish();
        for (String name : new String[]{"audioProdList", "audioTasks", "currentAudio", "productListPayload"}) {
            Field field = AudioRepository.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** The main screen, reached from the launcher activity. */
    static Activity home;

    /**
     * The app from its launcher activity to the main screen, then the home tab's audio tile: its click's
     * AudioMainActivity.Companion.start (the tile itself shows only for the app's special users).
     */
    static AudioMainActivity openHub() throws Exception {
        Context context = BaseApplication.getInstance();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        home = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        while (!(home instanceof MainActivity)) {
            intent = nextStarted(home, 20);
            home = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }
        return reopenHub();
    }

    /** The audio tile tapped again on the main screen. */
    static AudioMainActivity reopenHub() {
        AudioMainActivity.Companion.start(home);
        return build(AudioMainActivity.class, shadowOf(home).getNextStartedActivity());
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Signs up and in by phone through the sheet that the view tapped while signed out opens: the number, the
     * code the stand-in sent by SMS (read as the user reads the message), sign in. Returns the usercode.
     */
    static String signIn(AudioMainActivity hub, int gateViewId) throws Exception {
        click(hub.findViewById(gateViewId));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        String phone = "139" + (10_000_000 + new Random().nextInt(89_999_999));
        ((EditText) sheet.findViewById(R.id.et_phone_number)).setText(phone);
        click(sheet.findViewById(R.id.tv_get_verify_code));
        String to = ((TextView) sheet.findViewById(R.id.tv_country_code)).getText().toString().substring(1) + phone;
        waitFor(() -> UserEndpoints.sentCode(to) != null, 20);
        ((EditText) sheet.findViewById(R.id.et_verify_code)).setText(UserEndpoints.sentCode(to));
        click(sheet.findViewById(R.id.tv_login));
        waitFor(() -> !sheet.isShowing() && UserManager.getInstance().getPersonalInfo() != null, 20);
        return UserManager.getInstance().getUserCode();
    }

    /** A recording on the phone's storage under the name given (the test's speech, "hello world ..."). */
    static File mediaFile(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        try (InputStream in = AudioJobs.class.getResourceAsStream("/audio/speech.wav")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** Taps import in the hub and picks the file in the system picker that it opens. */
    static void importFile(AudioMainActivity hub, File file) throws Exception {
        click(hub.findViewById(R.id.fab));
        ShadowActivity.IntentForResult picker = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(hub).getNextStartedActivity().getAction());
        shadowOf(hub).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    /** The next activity that the one given starts, waiting for the app's background work to start it. */
    static Intent nextStarted(Activity from, int seconds) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    /** The row of the hub's list that shows the record of that name, once the list shows it. */
    static View row(AudioMainActivity hub, String name) throws InterruptedException {
        ViewGroup list = hub.findViewById(R.id.rv_audio_list);
        View[] row = new View[1];
        waitFor(() -> {
            row[0] = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (name.equals(text(list.getChildAt(i), R.id.tv_radio_name))) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        }, 30);
        return row[0];
    }

    /** The record of that local id in the app's audio database (Room, off the main thread as the app reads it). */
    static RecordInfo stored(String audioId) throws Exception {
        return inBackground(() -> AudioDataSourceProvider.createDataSource().findById(audioId));
    }

    static <T> T inBackground(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** What the latest toast says (the app's toasts carry their own text view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : firstText(toast.getView());
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null && !text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    /** A tap on a view the user sees, a second after the last one: the app drops a second tap within a second (ClickUtils). */
    static void click(View view) throws InterruptedException {
        Thread.sleep(1100);
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, for at most the seconds given. */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
