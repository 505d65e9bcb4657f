/*
 * Exercises the scan settings screen reached from the settings tab. Each switch or chosen row is
 * checked against the store that holds it: AppSettings, UserConfigPrefs or the static CacheHolder.
 * A freshly built ScanSettingActivity must then show those choices again. Sub-screens open from
 * the scan screen through Settings.open, and their rows are picked by visible text through
 * clickText, which climbs to the nearest ancestor that has a click listener. The second test
 * drives the scan quality dialog: choosing UHD leads to VelreRixActivity and leaves the quality
 * unchanged, while choosing large stores it at once.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static settings.Settings.clickText;
import static settings.Settings.idleUntil;
import static settings.Settings.next;
import static settings.Settings.open;
import static settings.Settings.openSettingsTab;
import static settings.Settings.settingsTab;
import static settings.Settings.touch;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.vp.velrerix.VelreRixActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.setting.filter.SelectFilterActivity;
import com.ellevik.scannerhd.scanner.vp.setting.pagesize.DefaultPageSizeActivity;
import com.ellevik.scannerhd.scanner.vp.setting.scannsetting.ScanSettingActivity;
import com.ellevik.scannerhd.scanner.vp.setting.voice.ScanVoiceSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import account.UserConfigPrefs;
import app.cache.CacheHolder;
import app.settings2.AppSettings;

/**
 * The scan settings, each stored where the camera and the export read it, and shown again on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanSettingsTest {

    @Before
    public void server() throws Exception {
        // Before each test the app is pointed at StandInServer with the user signed out, so
        // nothing from an earlier test's sign-in leaks in.
        Settings.useStandInServer();
    }

    @After
    public void forgetDefaultFilter() {
        // The default filter is cached in a static field, which would outlive this test.
        CacheHolder.setCachedValue(null);
    }

    /**
     * Fails unless the scan-setting row on the settings tab starts ScanSettingActivity, which it
     * then builds and returns.
     */
    private static ScanSettingActivity openScanSettings() throws Exception {
        MainActivity main = openSettingsTab().get();
        return open(main, settingsTab(main).requireView().findViewById(R.id.layout_scan_setting), ScanSettingActivity.class);
    }

    @Test
    public void scanSettingsAreStoredAndShownAgain() throws Exception {
        ScanSettingActivity scan = openScanSettings();
        // One tap each: after it auto crop reads off and the default start page reads on.
        touch(scan.findViewById(R.id.switch_auto_crop));
        assertFalse(AppSettings.isAutoCrop());
        touch(scan.findViewById(R.id.switch_default_page));
        assertTrue(UserConfigPrefs.isDefaultStartPage());

        SelectFilterActivity filter = open(scan, scan.findViewById(R.id.layout_default_filter), SelectFilterActivity.class);
        // The row is found by its label, so this step follows the shown string; the choice is
        // saved both in the static cache and in AppSettings as "black_white".
        clickText(filter.findViewById(R.id.id_ll_select_filter), filter.getString(R.string.ocr_filter_black_white));
        assertEquals("black_white", CacheHolder.getCachedValue());
        assertEquals("black_white", AppSettings.getColorFilterType());

        ScanVoiceSettingActivity voice = open(scan, scan.findViewById(R.id.layout_scan_voice), ScanVoiceSettingActivity.class);
        clickText(voice.findViewById(R.id.id_ll_select_voice), voice.getString(R.string.scan_voice_setting_mute));
        // The mute row is stored as scan voice 1.
        assertEquals(1, UserConfigPrefs.getScanVoice());

        DefaultPageSizeActivity size = open(scan, scan.findViewById(R.id.layout_default_page_size), DefaultPageSizeActivity.class);
        RecyclerView sizes = size.findViewById(R.id.recyclerview);
        // A RecyclerView creates no row views until it is measured and laid out, and nothing lays
        // it out here. measure(0, 0) passes UNSPECIFIED specs, and the layout gives a 1080 by 1920
        // area so clickText can reach the rows' TextViews.
        sizes.measure(0, 0);
        sizes.layout(0, 0, 1080, 1920);
        clickText(sizes, size.getString(R.string.pdf_size_a4));
        // The A4 row is stored as default PDF size 0.
        assertEquals(0, AppSettings.getDefaultPdfSize());

        // A new screen, built without an intent, must read every choice back from the stores.
        ScanSettingActivity again = Robolectric.buildActivity(ScanSettingActivity.class).setup().get();
        // The page size text is filled in after setup returns, so the test waits for it (up to 200
        // rounds of 25 ms) before reading the three values.
        idleUntil(() -> ((TextView) again.findViewById(R.id.tv_default_page_size_value)).length() > 0);
        assertEquals(again.getString(R.string.ocr_filter_black_white), ((TextView) again.findViewById(R.id.id_tv_filter_type)).getText().toString());
        assertEquals(again.getString(R.string.scan_voice_setting_mute), ((TextView) again.findViewById(R.id.switch_scan_voice_tv)).getText().toString());
        assertEquals(again.getString(R.string.pdf_size_a4), ((TextView) again.findViewById(R.id.tv_default_page_size_value)).getText().toString());
    }

    @Test
    public void ultraHdIsForVipsAndOtherQualitiesAreStored() throws Exception {
        // Four supported 4:3 resolutions are stored as JSON x/y pairs, and the camera permission
        // is granted, before the screen opens.
        AppSettings.setSupport4To3PointList("[{\"x\":4000,\"y\":3000},{\"x\":3264,\"y\":2448},{\"x\":1600,\"y\":1200},{\"x\":640,\"y\":480}]");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanSettingActivity scan = openScanSettings();
        // Kept so the test can show that choosing UHD does not change the stored quality.
        int before = AppSettings.getScanQualityType();

        scan.findViewById(R.id.layout_scan_quality).performClick();
        // The dialog may show only after background work, so the test waits for the latest dialog
        // to be showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), scan.getString(R.string.str_uhd));
        // The user was signed out in setup, so choosing UHD must start VelreRixActivity instead of
        // storing the choice.
        next(scan, VelreRixActivity.class);
        assertEquals(before, AppSettings.getScanQualityType());

        scan.findViewById(R.id.layout_scan_quality).performClick();
        // getLatestDialog now returns the newly shown dialog, not the first one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), scan.getString(R.string.str_large));
        // The large choice is stored as quality type 3 and shown on the quality row.
        assertEquals(3, AppSettings.getScanQualityType());
        assertEquals(scan.getString(R.string.str_large), ((TextView) scan.findViewById(R.id.id_tv_quality_type)).getText().toString());
    }
}
