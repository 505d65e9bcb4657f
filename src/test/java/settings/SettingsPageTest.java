/*
 * Checks the settings tab of MainActivity on a fixed 360 by 640 dp, xxhdpi screen. The first test
 * stores one recycled document, then checks the signed-out header, the non-VIP card and the bin
 * count. It then clicks each row in turn, matching the rows array to the screens array by index.
 * The second test grants VIP on the server for the app's uuid, checks that the benefits row opens
 * EquityDetailActivity, and checks that the tab shows the VIP card after a resume. After each test
 * that uuid's VIP is expired.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static settings.Settings.idleUntil;
import static settings.Settings.next;
import static settings.Settings.openSettingsTab;
import static settings.Settings.settingsTab;

import android.view.View;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.core.vp.equitydetail.EquityDetailActivity;
import com.ellevik.scannerhd.core.vp.velrerix.VelreRixActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;
import com.ellevik.scannerhd.scanner.vp.followus.FollowUsActivity;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.setting.about.AboutActivity;
import com.ellevik.scannerhd.scanner.vp.setting.applock.AppLockSwitchActivity;
import com.ellevik.scannerhd.scanner.vp.setting.language.OcrLanguageSettingActivity;
import com.ellevik.scannerhd.scanner.vp.setting.recycled.RecycledActivity;
import com.ellevik.scannerhd.scanner.vp.setting.scannsetting.ScanSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Executors;

import app.biz.BizLocator;
import app.user.UuidUtils;
import standin.UserEndpoints;
import start.Controls;

/**
 * The settings tab shows the user, VIP and recycle-bin state, and its rows open their screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsPageTest {

    @Before
    public void server() throws Exception {
        // Server type 1, StandInServer started and the user logged out before each test.
        Settings.useStandInServer();
    }

    /**
     * JUnit runs this after every test, including the one that grants no VIP.
     */
    @After
    public void forgetVip() {
        // The uuid that the server's VIP is tied to is kept in utilcode's preference cache, which outlives
        // this test: the VIP runs out before the next one.
        UserEndpoints.expireVip(UuidUtils.getUuid());
    }

    @Test
    public void settingsTabShowsStateAndItsRowsOpenTheirScreens() throws Exception {
        // A single document placed in the recycle bin.
        ScannerDocumentPojo binned = new ScannerDocumentPojo();
        binned.setIdentifier("binned");
        binned.setTitle("Old receipt");
        // Deleted on its own (flag 2), as the recycle bin counts it.
        binned.setDeleteFlag(2);
        // The insert runs on its own single-thread executor, and get() blocks until it is done, so
        // the row exists before the tab opens. An insert failure surfaces here as an
        // ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> BizLocator.getSyncBiz().insert(binned)).get();

        MainActivity main = openSettingsTab().get();
        View page = settingsTab(main).requireView();
        // The user is signed out, so the name field shows the login title and the non-VIP card is
        // the one shown.
        assertEquals(main.getString(R.string.login_title), ((TextView) page.findViewById(R.id.id_tv_username)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_not_vip_equity).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_vip_equity).getVisibility());
        TextView binCount = page.findViewById(R.id.tv_recycled_num);
        // The bin count becomes visible only once it has been loaded, so the test waits for that
        // and then expects 1 for the single binned document.
        idleUntil(() -> binCount.getVisibility() == View.VISIBLE);
        assertEquals("1", binCount.getText().toString());

        // The title bar's button opens the camera, and its word says so.
        assertEquals(main.getString(R.string.nav_capture), ((TextView) Controls.shown(page.findViewById(R.id.rightTextView))).getText().toString());
        // rows and screens pair by index and both hold 10 entries; the loop runs over rows.length,
        // so a new row needs its screen at the same position.
        int[] rows = {R.id.layout_scan_setting, R.id.layout_ocr_language, R.id.layout_recycled, R.id.layout_app_lock,
                R.id.layout_help_doc, R.id.layout_follow_us, R.id.layout_about, R.id.id_ll_user_info, R.id.ll_not_vip_equity,
                R.id.rightLayout};
        Class<?>[] screens = {ScanSettingActivity.class, OcrLanguageSettingActivity.class, RecycledActivity.class,
                AppLockSwitchActivity.class, BrowserActivity.class, FollowUsActivity.class, AboutActivity.class,
                LoginMainActivity.class, VelreRixActivity.class, CaptureActivity.class};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // intent its own click started. No screen is built, so MainActivity stays in front for
            // the next click.
            idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aVipSeesTheVipCardAndItsBenefitsPage() throws Exception {
        // The last argument, 10, comes back below as the number of days left.
        UserEndpoints.grantVip(UuidUtils.getUuid(), 4, 10);
        ActivityController<MainActivity> controller = openSettingsTab();
        MainActivity main = controller.get();

        // The benefits row asks the server: a VIP gets the benefits page, not the purchase page.
        settingsTab(main).requireView().findViewById(R.id.layout_vip_equity).performClick();
        // next checks that the click started EquityDetailActivity, not the purchase page, and then
        // builds it.
        next(main, EquityDetailActivity.class);

        // MainActivity is paused and resumed so the tab is read after a resume, once the VIP
        // answer has arrived.
        controller.pause().resume();
        View page = settingsTab(main).requireView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_vip_equity).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_not_vip_equity).getVisibility());
        // Only the end of the expiry text is checked, against the days-left string formatted with
        // "10".
        assertTrue(((TextView) page.findViewById(R.id.tv_expired_time)).getText().toString()
                .endsWith(main.getString(R.string.setting_vip_days_left, "10")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_renew_vip).getVisibility());
    }
}
