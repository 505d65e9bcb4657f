package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ellevik.scannerhd.ScannerHDApplication;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.main.homepage.HomePageFragment;
import com.ellevik.scannerhd.scanner.vp.main.toolbox.ToolboxFragment;
import com.ellevik.scannerhd.scanner.vp.openad.OpenAdActivity;
import com.ellevik.scannerhd.scanner.vp.projects.mainprojectlist.MainProjectListFragment;
import com.ellevik.scannerhd.scanner.vp.setting.SettingFragment;
import com.ellevik.scannerhd.scanner.vp.setting.applock.password.unlock.UnlockActivity;
import com.ellevik.scannerhd.scanner.vp.startpage.StartPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import account.Screens;
import activity2.ActivityTracker;
import analytics.manager.ActivityStack;
import app.openad.OpenAdCache;
import app.settings2.AppSettings;
import app.user.UuidUtils;
import standin.StandInServer;
import standin.UserEndpoints;
import sysconfig.SystemConfigCache;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the open-screen ad, the foreground refresh and the exit dialog, as a phone on the Google channel
 * starts the app, against the stand-in server that the debug server switch points at.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void server() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Server type 1 is the same debug setting StartApp writes; it must be stored before the
        // server starts and before any screen reads it.
        app.getSharedPreferences("app_debug_config", Context.MODE_PRIVATE).edit().putInt("server_type_key", 1).commit();
        StandInServer.start();
    }

    /** Runs the main looper until the condition holds, while the app's background tasks run. */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Each round runs up to 100 ms of the looper's scheduled tasks, then sleeps 25 ms so other
        // threads can progress; 200 rounds give at least 5 s of real waiting. If the condition
        // already holds, no round runs.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        // A last idle runs callbacks posted during the final sleep before the verdict.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.call());
    }

    /** Starts the launcher activity and returns the screen it leads to. */
    private static Intent startFromLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The user left the app before: none of its screens is open.
        ActivityStack.getInstance().finishAll();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class, launch).setup().get();
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
        // Unlike peek, this removes the intent, so a second call to this helper sees only the
        // intents of its own start.
        return shadowOf(start).getNextStartedActivity();
    }

    private static Fragment shownTab(MainActivity main) {
        // A tab is found only through the primary navigation fragment, so this returns null until
        // the main screen sets one.
        return main.getSupportFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void startLeadsToMainScreenWhoseTabsOpen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ScannerHDApplication);
        Intent next = startFromLauncher();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleUntil(() -> shownTab(main) != null);
        assertTrue(shownTab(main) instanceof HomePageFragment);

        // The two arrays pair by index. Home comes last because it is the tab already shown, so
        // each click here switches away from the previous tab.
        int[] tabs = {R.id.navigation_file, R.id.navigation_toolbox, R.id.navigation_settings, R.id.navigation_homepage};
        Class<?>[] fragments = {MainProjectListFragment.class, ToolboxFragment.class, SettingFragment.class, HomePageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            final Class<?> expected = fragments[i];
            idleUntil(() -> expected.isInstance(shownTab(main)));
            assertTrue(shownTab(main).isVisible());
        }
    }

    @Test
    public void restartedProcessSendsAScreenBackToTheStartPage() {
        // A process the system restarts on a screen has no start behind it.
        ActivityTracker.getInstance().setMode(-1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void openScreenAdCountsDownAndLeadsOnBySkipOrClick() throws Exception {
        // The first start fetches the ad and its picture; the next one shows it.
        startFromLauncher();
        // The next start can lead to the ad only once this cache holds it, which the first start
        // fills in the background.
        idleUntil(() -> OpenAdCache.getOpenAd() != null);
        Intent next = startFromLauncher();
        assertEquals(OpenAdActivity.class.getName(), next.getComponent().getClassName());

        OpenAdActivity ad = Robolectric.buildActivity(OpenAdActivity.class, next).setup().get();
        View image = ad.findViewById(R.id.id_iv_open_ad_img);
        idleUntil(() -> image.isShown());
        image.performClick();
        idleUntil(() -> shadowOf(ad).peekNextStartedActivity() != null);
        assertEquals(BrowserActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

        // A second ad screen is built from the same intent, since the first has already led on to
        // the browser.
        OpenAdActivity again = Robolectric.buildActivity(OpenAdActivity.class, next).setup().get();
        View skip = again.findViewById(R.id.id_pv_opend_ad_progress);
        // performClick also works on hidden or empty views, so the check here keeps the skip
        // control one a user could reach.
        assertTrue(skip.isShown() && skip.getWidth() > 0 && skip.getHeight() > 0);
        skip.performClick();
        idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returnToForegroundRefreshesConfigVipAndLocks() throws Exception {
        MainActivity main = Screens.openSettingsTab();
        AppSettings.setAppLockPassword("2580");
        ActivityController<?> controller = Screens.controller(main);
        // More than one translation language marks a finished config load, so the later refresh
        // starts from loaded data, not from a load still running.
        idleUntil(() -> SystemConfigCache.getSystemConfig() != null
                && SystemConfigCache.getTranslationSupportLanguages().size() > 1);
        View vipBenefits = shownTab(main).requireView().findViewById(R.id.ll_vip_equity);
        assertFalse(vipBenefits.isShown());

        controller.pause().stop();
        // Stopping with a password set marks the unlock page as due on the next start.
        assertTrue(AppSettings.isNeedPopUnlockPage());
        // Meanwhile the user buys VIP on the website.
        UserEndpoints.grantVip(UuidUtils.getUuid(), UserVipInfo.VIP_TYPE_YEAR, 30);
        controller.start();
        // Returning to the foreground both opens the unlock page and, through its refresh, shows
        // the VIP benefits granted while stopped.
        assertEquals(UnlockActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        idleUntil(vipBenefits::isShown);
        // Turns the app lock off again so the password does not carry into later steps.
        AppSettings.setAppLockPassword("");
    }

    @Test
    public void backOnSettingsTabOffersSharingTheApp() throws Exception {
        MainActivity main = Screens.openSettingsTab();

        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        assertTrue(exit.isShowing());

        exit.findViewById(R.id.btn_pos).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.app_name)));
        // Sharing leaves the exit dialog open; only the close button below dismisses it, and
        // neither finishes the main screen.
        assertTrue(exit.isShowing());

        exit.findViewById(R.id.iv_close).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }
}
