package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.user.bean.CodeInfo;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;
import com.ellevik.scannerhd.scanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Random;

import app.net.ResultCallback;
import app.phone.PhoneCodeRequest;
import app.verify.VerifyCodeRequests;
import debug.ServerTypeHolder;
import standin.CloudEndpoints;
import standin.ShareLinkEndpoints;
import standin.StandInServer;
import standin.UserEndpoints;
import user.UserManager;

/**
 * J29, the cloud share link from the share sheet's cloud drive tile: a document not on the account's disk yet is
 * uploaded, then the stand-in server hands out its link (share/generate answers status 2 until the upload).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudShareLinkTest {

    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Sheets.forgetEarlierTestsFolders();
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void linkOfADocumentIsMadeAfterItsUpload() throws Exception {
        String usercode = signIn();
        String id = Sheets.saveDocument(app, "Receipt", Sheets.colour(2)).getIdentifier();
        Dialog sheet = Sheets.openShareSheet(Sheets.openFileList(app), "Receipt");
        Sheets.tapTarget(sheet, app.getString(R.string.cloud_drive));
        Sheets.waitFor(() -> ShareLinkEndpoints.issued(id) != null, 60);

        assertTrue(CloudEndpoints.packageIds(usercode).contains(id));
        assertEquals(1, CloudEndpoints.pages(usercode, id).size());
        assertTrue(ShareLinkEndpoints.issued(id).endsWith("share/" + id));
        // The list shows the link with how long it stays valid (the server counts it in days).
        Sheets.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.link_tv) != null, 30);
        TextView link = ShadowDialog.getLatestDialog().findViewById(R.id.link_tv);
        assertEquals(ShareLinkEndpoints.issued(id) + "\nThe link is valid for 7 days", link.getText().toString());
    }

    @Test
    public void signedOutUserIsSentToSignInFirst() throws Exception {
        String id = Sheets.saveDocument(app, "Receipt", Sheets.colour(2)).getIdentifier();
        Dialog sheet = Sheets.openShareSheet(host, id);
        Sheets.tapTarget(sheet, app.getString(R.string.cloud_drive));

        assertEquals(LoginMainActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShareLinkEndpoints.issued(id));
    }

    /** Signs in with a phone number by the requests that the login pages make (their screens are the account job's). */
    private String signIn() throws Exception {
        String phone = "2025550" + (100 + new Random().nextInt(900));
        PhoneCodeRequest.sendPhoneCode(phone, "1", "2", false, new ResultCallback<BaseEntity<CodeInfo>>(app, false, true));
        Sheets.waitFor(() -> UserEndpoints.sentCode("1" + phone) != null, 30);
        VerifyCodeRequests.requestVerifyCode(phone, "1", UserEndpoints.sentCode("1" + phone), "2",
                new ResultCallback<BaseEntity<CloudBaseUserInfo>>(app, false, true) {
                    @Override
                    public void onSuccess(BaseEntity<CloudBaseUserInfo> response) {
                        super.onSuccess(response);
                        UserManager.getInstance().saveUserInfo(response.getPayload());
                    }
                });
        Sheets.waitFor(() -> UserManager.getInstance().isLoggedIn(), 30);
        return UserManager.getInstance().getUserCode();
    }
}
