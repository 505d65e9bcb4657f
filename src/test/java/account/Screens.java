package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.phonecode.PhoneCodeActivity;
import com.ellevik.scannerhd.cloud.phonenumber.PhoneNumberActivity;
import com.ellevik.scannerhd.cloud.user.PersonalCenterActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.CloudSyncDialog;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.main.homepage.HomePageFragment;
import com.ellevik.scannerhd.scanner.vp.setting.SettingFragment;
import com.ellevik.scannerhd.scanner.vp.startpage.StartPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import activity2.ActivityTracker;
import app.cloudsync2.CloudProjectDownloadPresenter;
import debug.ServerTypeHolder;
import standin.StandInServer;
import standin.UserEndpoints;
import start.Controls;
import user.UserManager;

/**
 * What the account, cloud and VIP tests share: the app pointed at the stand-in server by its debug server
 * switch, the app started from its launcher's start page, and a user's taps from one screen to the next.
 */
public final class Screens {

    public static void useStandInServer() throws Exception {
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
    }

    /** Runs the main looper until the condition holds, while the app's requests run. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.call() && System.nanoTime() - end < 0) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out; last message shown: " + toast(), condition.call());
    }

    private static long lastTap;

    /** A tap, a second after the last one, so that the app's double-tap guards (on the wall clock) let it through. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue("cannot be tapped", view.performClick());
        lastTap = System.currentTimeMillis();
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

    /** The main screen that the start page leads to (the first time), on its home tab. */
    public static MainActivity openHomeTab() throws Exception {
        Intent intent = startProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent == null ? new Intent() : intent).setup().get();
        idleUntil(() -> main.getSupportFragmentManager().getPrimaryNavigationFragment() instanceof HomePageFragment);
        return main;
    }

    /** The main screen that the start page leads to (the first time), with its settings tab shown. */
    public static MainActivity openSettingsTab() throws Exception {
        MainActivity main = openHomeTab();
        tap(main.findViewById(R.id.navigation_settings));
        idleUntil(() -> main.getSupportFragmentManager().getPrimaryNavigationFragment() instanceof SettingFragment);
        return main;
    }

    public static View settingsPage(MainActivity main) {
        return main.getSupportFragmentManager().getPrimaryNavigationFragment().requireView();
    }

    /** A row of the settings tab, which the user first scrolls into sight. */
    public static View settingsRow(MainActivity main, int id) {
        View row = settingsPage(main).findViewById(id);
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        return row;
    }

    /** Runs the launcher's start page if this process has not; returns the main screen's intent it started. */
    private static Intent startProcess() throws Exception {
        if (ActivityTracker.getInstance().getMode() == 1) {
            return null;
        }
        Context app = RuntimeEnvironment.getApplication();
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /**
     * The user leaves the app by the home key and comes back: the phone stops every started screen of the app (so
     * it goes to the background), then starts the screen given again (so it returns to the foreground).
     */
    public static void leaveAndReturn(Activity screen) throws Exception {
        stopEveryScreen();
        controller(screen).restart().resume();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The app's process ends: the phone destroys every screen of the app still there, so that none of them (nor
     * their fragments) answers what a later test's app does.
     */
    public static void endProcess() {
        for (ActivityController<?> controller : stopEveryScreen()) {
            controller.destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Stops every started screen of the app, as the phone does when it goes to the background; those not destroyed. */
    private static List<ActivityController<?>> stopEveryScreen() {
        List<ActivityController<?>> live = new ArrayList<>();
        Map<?, ?> records = ReflectionHelpers.getField(RuntimeEnvironment.getActivityThread(), "mActivities");
        for (Object record : new ArrayList<>(records.values())) {
            ActivityController<?> controller = controller(ReflectionHelpers.getField(record, "activity"));
            String state = String.valueOf((Object) ReflectionHelpers.getField(controller, "currentState"));
            if (state.equals("RESUMED")) {
                controller.pause();
            }
            if (state.matches("RESUMED|PAUSED|STARTED|RESTARTED")) {
                controller.stop();
            }
            if (!state.equals("DESTROYED")) {
                live.add(controller);
            }
        }
        return live;
    }

    /** The controller through which Robolectric runs the screen's lifecycle, as the phone's system does. */
    public static ActivityController<?> controller(Activity screen) {
        return ReflectionHelpers.getField(Shadow.extract(screen), "controller");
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

    /** Types the SMS code into the code page's four boxes and taps its sign-in button. */
    public static void typeCode(Activity page, String code) throws InterruptedException {
        typeCode(page, code, R.id.start_login);
    }

    public static void typeCode(Activity page, String code, int button) throws InterruptedException {
        int[] boxes = {R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4};
        for (int i = 0; i < 4; i++) {
            ((EditText) page.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        tap(page.findViewById(button));
    }

    /** Signs in from the settings tab's user row with a phone number of the country shown and the code the stand-in sent to it. */
    public static MainActivity signIn(String phone) throws Exception {
        return signIn(openSettingsTab(), phone);
    }

    /**
     * Signs in from the user row of the main screen's settings tab, answers the cloud sync dialog that follows and
     * waits for the cloud sync that the sign-in starts to say it is done (a sync that the user starts meanwhile is
     * ignored); returns that main screen, which the user is back on.
     */
    public static MainActivity signIn(MainActivity main, String phone) throws Exception {
        LoginMainActivity login = open(main, settingsPage(main).findViewById(R.id.id_ll_user_info), LoginMainActivity.class);
        PhoneNumberActivity number = open(login, login.findViewById(R.id.mobil_phone_login), PhoneNumberActivity.class);
        ((EditText) number.findViewById(R.id.iv_phone_number)).setText(phone);
        tap(number.findViewById(R.id.next_btn));
        PhoneCodeActivity codePage = next(number, PhoneCodeActivity.class);
        String country = ((TextView) number.findViewById(R.id.iv_country_code)).getText().toString().replaceAll("\\D", "");
        ShadowToast.reset();
        typeCode(codePage, UserEndpoints.sentCode(country + phone));
        idleUntil(codePage::isFinishing);
        answerCloudSyncDialog();
        idleUntil(() -> ShadowToast.showedToast(main.getString(R.string.str_sync_success)));
        return main;
    }

    /**
     * Once a sign-in has fetched the account's cloud disk, the main screen shows "Cloud sync is on" until the user
     * has answered it "Got it": waits for it (when not answered yet) and answers it so, as the user does.
     */
    public static void answerCloudSyncDialog() throws Exception {
        if (AppConfigPrefs.isCloudSyncDialogShown()) {
            return;
        }
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CloudSyncDialog && ShadowDialog.getLatestDialog().isShowing());
        tapInDialog(RuntimeEnvironment.getApplication().getString(R.string.str_i_know));
    }

    /** The account page that the settings tab's user row opens for a signed-in user. */
    public static PersonalCenterActivity accountPage(MainActivity main) throws Exception {
        return open(main, Controls.shown(settingsPage(main).findViewById(R.id.id_ll_user_info)), PersonalCenterActivity.class);
    }

    /** Taps the row (or the nearest tappable parent) that shows the text, in the last dialog shown. */
    public static void tapInDialog(String text) throws InterruptedException {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertTrue("no row shows " + text, view != null);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Around each test: the stand-in server and a signed-out device; signed out again after it and its screens ended,
     * for later tests (a screen left alive answers their sign-in with dialogs of its own).
     */
    public static final class SignedOutDevice extends org.junit.rules.ExternalResource {
        @Override
        protected void before() throws Throwable {
            useStandInServer();
            UserManager.getInstance().logout();
        }

        @Override
        protected void after() {
            try {
                signOut();
                endProcess();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the cloud syncs that signing in started end on this test's main looper, then signs the device out. A sync
     * may still be on its way (its disk info or network check running), so the app counts as done once no sync has
     * run for 3 s; a sync cut off by the test's end would stay marked as running.
     */
    public static void signOut() throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        long lastSync = System.nanoTime();
        while (System.nanoTime() - lastSync < TimeUnit.SECONDS.toNanos(3) && System.nanoTime() - end < 0) {
            ShadowLooper.idleMainLooper();
            lastSync = CloudProjectDownloadPresenter.isSyncing() ? System.nanoTime() : lastSync;
            Thread.sleep(25);
        }
        UserManager.getInstance().logout();
    }
}
