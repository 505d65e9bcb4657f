package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.ellevik.scannerhd.sharelib.ShareTypeEnum;
import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher;
import com.ellevik.scannerhd.sharelib.wechat.WechatShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import app.share4.ShareManager;
import app.share4.ShareState;

/**
 * Sending a shared file to another app as the share sheet does (ShareManager.shareByType): QQ and Baidu
 * netdisk get an explicit intent with the file, WeChat goes through WechatShareActivity and its open SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToAppsTest {

    private Activity host;
    private File pdf;
    private final String[] outcome = new String[1];

    private final DropboxUploadLauncher.DropboxUploadCallback callback = new DropboxUploadLauncher.DropboxUploadCallback() {
        @Override
        public void onFailed(String msg) {
            outcome[0] = "failed";
        }

        @Override
        public void onSuccess() {
            outcome[0] = "success";
        }

        @Override
        public void onAuthFailed() {
            outcome[0] = "auth failed";
        }
    };

    @Before
    public void setUp() throws Exception {
        Sheets.forgetEarlierTestsFolders();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        pdf = new File(host.getFilesDir(), "Contract.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Shadows.shadowOf(host.getPackageManager()).installPackage(info);
    }

    @Test
    public void qqAndBaiduGetTheFileByExplicitIntent() {
        install("com.tencent.mobileqq");
        install("com.baidu.netdisk");
        ShareManager.shareByType(host, "Contract", "", false, pdf.getAbsolutePath(), callback, ShareTypeEnum.QQ);
        Intent qq = Shadows.shadowOf(host).getNextStartedActivity();
        ShareManager.shareByType(host, "Contract", "", false, pdf.getAbsolutePath(), callback, ShareTypeEnum.BAIDU_YUN);
        Intent baidu = Shadows.shadowOf(host).getNextStartedActivity();

        assertEquals("com.tencent.mobileqq.activity.JumpActivity", qq.getComponent().getClassName());
        assertEquals("com.baidu.netdisk.ui.EnterShareFileActivity", baidu.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, baidu.getAction());
        Uri stream = baidu.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().endsWith("Contract.pdf"));
        assertEquals("success", outcome[0]);
    }

    @Test
    public void appNotInstalledIsAFailureAndStartsNothing() {
        ShareManager.shareByType(host, "Contract", "", false, pdf.getAbsolutePath(), callback, ShareTypeEnum.QQ);

        assertNull(Shadows.shadowOf(host).getNextStartedActivity());
        assertEquals("failed", outcome[0]);
    }

    @Test
    public void weChatGetsTheFileThroughItsSharePage() {
        ShareManager.shareByType(host, "Contract", "", false, pdf.getAbsolutePath(), callback, ShareTypeEnum.WECHAT);
        Intent page = Shadows.shadowOf(host).getNextStartedActivity();

        assertEquals(WechatShareActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(pdf.getAbsolutePath(), ShareState.getText());
        assertEquals(1, ShareState.getFileCount());
        Activity wechat = Robolectric.buildActivity(WechatShareActivity.class, page).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(wechat.isFinishing());
    }
}
