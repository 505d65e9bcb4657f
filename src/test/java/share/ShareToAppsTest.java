/*
 * Sends the document "Contract" as a PDF to an installed app through the file list's share sheet.
 * sendTo does the shared steps and returns the intent the tile tap started. One test, for a VIP
 * user, checks an explicit SEND intent carrying the PDF. The other, for a user without VIP, checks
 * that the app's own WechatShareActivity is started with the file in ShareState, and that this
 * activity finishes once it has been built. endVip expires VIP after each test so a later test
 * starts without it.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import com.ellevik.scannerhd.sharelib.wechat.WechatShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.share4.ShareState;
import app.user.UuidUtils;
import debug.ServerTypeHolder;
import standin.StandInServer;
import standin.UserEndpoints;

/**
 * The file list's share sheet sending a document's PDF to another app on the phone: Baidu netdisk (a VIP's target)
 * gets an explicit intent with the file, WeChat goes through WechatShareActivity and its open SDK (QQ: ShareExportTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToAppsTest {

    private Application app;
    /**
     * Set by sendTo and used to read the activities the tile tap started.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Sheets.forgetEarlierTestsFolders();
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
    }

    @After
    public void endVip() {
        UserEndpoints.expireVip(UuidUtils.getUuid());
    }

    /**
     * Taps the tile of the app given (installed on the phone) in the sheet of the document "Contract" as a PDF; a
     * VIP user bought VIP on the website before starting the app.
     */
    private Intent sendTo(String packageName, String activity, String label, boolean vip) throws Exception {
        // The label set here is the text on the target tile that tapTarget looks for.
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                Sheets.installApp(app, packageName, activity, Intent.ACTION_SEND, "*/*")).nonLocalizedLabel = label;
        Sheets.saveDocument(app, "Contract", Sheets.colour(0));
        if (vip) {
            // VIP is granted before the file list opens, so the app reads it at start.
            UserEndpoints.grantVip(UuidUtils.getUuid(), UserVipInfo.VIP_TYPE_YEAR, 30);
        }
        main = Sheets.openFileList();
        // The wait holds in both cases: the state must equal the vip flag, whether true or false.
        Sheets.waitFor(() -> VipManager.isUserVip() == vip, 30);
        Dialog sheet = Sheets.openShareSheet(main, "Contract");
        Sheets.pickFormat(sheet, R.id.right_tv);
        // If the tile is not in the first set, More is tapped to load the rest.
        if (!Sheets.targets(sheet).contains(label)) {
            Sheets.tapTarget(sheet, app.getString(R.string.share_more));
            Sheets.waitFor(() -> Sheets.targets(sheet).contains(label), 30);
        }
        // Cleared so the intent returned below can only come from the tile tap.
        Shadows.shadowOf(main).clearNextStartedActivities();
        Sheets.tapTarget(sheet, label);
        Sheets.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 30);
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void baiduNetdiskGetsAVipsPdfByExplicitIntent() throws Exception {
        Intent baidu = sendTo("com.baidu.netdisk", "com.baidu.netdisk.ui.EnterShareFileActivity", "Baidu", true);

        assertEquals("com.baidu.netdisk.ui.EnterShareFileActivity", baidu.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, baidu.getAction());
        Uri stream = baidu.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI ends with the PDF's name, so it points at the document just shared.
        assertTrue(stream.toString().endsWith("Contract.pdf"));
    }

    @Test
    public void weChatGetsThePdfThroughItsSharePage() throws Exception {
        Intent page = sendTo("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "WeChat", false);

        assertEquals(WechatShareActivity.class.getName(), page.getComponent().getClassName());
        // ShareState holds the text and the file count that the share page reads.
        assertTrue(ShareState.getText().endsWith("Contract.pdf"));
        assertEquals(1, ShareState.getFileCount());
        // The share page is built from the started intent, then the looper runs until it has done
        // its work.
        WechatShareActivity wechat = Robolectric.buildActivity(WechatShareActivity.class, page).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(wechat.isFinishing());
    }
}
