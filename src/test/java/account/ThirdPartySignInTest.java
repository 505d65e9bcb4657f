package account;

import static account.Screens.idleUntil;
import static account.Screens.next;
import static account.Screens.open;
import static account.Screens.tap;
import static account.Screens.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.phonecode.PhoneCodeActivity;
import com.ellevik.scannerhd.cloud.phonenumber.PhoneNumberActivity;
import com.ellevik.scannerhd.cloud.user.PersonalCenterActivity;
import com.ellevik.scannerhd.login.facebook.FacebookLoginActivity;
import com.ellevik.scannerhd.login.google.GoogleLoginActivity;
import com.ellevik.scannerhd.login.wechat.WechatLoginActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.login.presenter.SmsCodeCountdown;
import settings.Settings;
import standin.UserEndpoints;
import user.UserManager;

/**
 * WeChat and Google sign the user in from the settings tab's sign-in page through their SDKs, Facebook from the
 * account page, where the code offers it. The providers' apps and pages are the host that a test plays: WeChat answers
 * the SDK's auth request at the app's wxapi entry, Google's account picker and the Facebook app answer the request for
 * a result, each as the user agreeing or refusing would.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {

    @Rule
    public final Screens.SignedOutDevice device = new Screens.SignedOutDevice();

    private static LoginMainActivity signInPage(MainActivity main) throws Exception {
        return open(main, Screens.settingsPage(main).findViewById(R.id.id_ll_user_info), LoginMainActivity.class);
    }

    private static void signOutOnTheAccountPage(MainActivity main) throws Exception {
        PersonalCenterActivity page = Screens.accountPage(main);
        tap(page.findViewById(R.id.sign_out_layout));
        idleUntil(() -> !UserManager.getInstance().isLoggedIn());
    }

    /** Google's account picker, answered with the account that the user picks, or backed out of (null). */
    private static void answerGoogle(GoogleLoginActivity google, String accountId) throws Exception {
        Intent picker = shadowOf(google).getNextStartedActivityForResult().intent;
        // the picker leaves the started screens too, so that the screen the sign-in opens next is the one looked at
        assertEquals(picker, shadowOf(google).getNextStartedActivity());
        if (accountId == null) {
            shadowOf(google).receiveResult(picker, Activity.RESULT_CANCELED, null);
            return;
        }
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"" + accountId + "\",\"tokenId\":\"id-token-"
                + accountId + "\",\"email\":\"" + accountId + "@example.com\",\"obfuscatedIdentifier\":\"" + accountId
                + "\",\"expirationTime\":" + (System.currentTimeMillis() / 1000 + 3600) + ",\"grantedScopes\":[]}");
        shadowOf(google).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    /**
     * WeChat's answer to the auth request that the sign-in screen sent it, as WeChat delivers it at the app's
     * wxapi.WXEntryActivity: the user's open id and a code, or the error code of a refusal.
     */
    private static void answerWeChat(WechatLoginActivity wechat, String openId, int errCode) throws Exception {
        Intent request = shadowOf(wechat).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.openId = openId;
        resp.code = errCode == BaseResp.ErrCode.ERR_OK ? "code-" + System.nanoTime() : null;
        resp.state = req.state;
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        answer.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        answer.bundle = bundle;
        assertTrue(MMessageActV2.send(app, answer));
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(WechatLoginActivity.class.getName(), app.getPackageManager().getActivityInfo(entry.getComponent(), 0).targetActivity);
        Robolectric.buildActivity(WechatLoginActivity.class, entry).setup();
    }

    /** Signs in with the WeChat account from the sign-in page, the agreement ticked; the user code it signed in. */
    private static String signInWithWeChat(MainActivity main, String openId) throws Exception {
        LoginMainActivity login = signInPage(main);
        tap(login.findViewById(R.id.ll_agreement));
        WechatLoginActivity wechat = open(login, login.findViewById(R.id.wechat_click_login), WechatLoginActivity.class);
        assertTrue(wechat.isFinishing());
        answerWeChat(wechat, openId, BaseResp.ErrCode.ERR_OK);
        idleUntil(() -> UserManager.getInstance().isLoggedIn());
        return UserManager.getInstance().getUserCode();
    }

    @Test
    public void googleSignsInBindsAPhoneAndComesBackAsTheSameAccount() throws Exception {
        MainActivity main = Screens.openSettingsTab();
        LoginMainActivity login = signInPage(main);
        GoogleLoginActivity google = open(login, login.findViewById(R.id.google_click_login), GoogleLoginActivity.class);
        answerGoogle(google, "1001");
        idleUntil(google::isFinishing);
        PhoneNumberActivity bind = next(login, PhoneNumberActivity.class);
        assertTrue(UserManager.getInstance().isLoggedIn());

        ((EditText) bind.findViewById(R.id.iv_phone_number)).setText("2025550143");
        tap(bind.findViewById(R.id.next_btn));
        PhoneCodeActivity codePage = next(bind, PhoneCodeActivity.class);
        typeCode(codePage, UserEndpoints.sentCode("12025550143"));
        idleUntil(login::isFinishing);
        String account = UserEndpoints.accountByPhone("1", "2025550143").usercode;
        assertEquals(account, UserManager.getInstance().getUserCode());

        signOutOnTheAccountPage(main);
        LoginMainActivity again = signInPage(main);
        answerGoogle(open(again, again.findViewById(R.id.google_click_login), GoogleLoginActivity.class), "1001");
        idleUntil(again::isFinishing);
        assertEquals(account, UserManager.getInstance().getUserCode());
    }

    @Test
    public void googlePickerBackedOutLeavesTheUserSignedOut() throws Exception {
        LoginMainActivity login = signInPage(Screens.openSettingsTab());
        GoogleLoginActivity google = open(login, login.findViewById(R.id.google_click_login), GoogleLoginActivity.class);
        answerGoogle(google, null);
        idleUntil(() -> login.getString(R.string.login_fail).equals(Screens.toast()));
        assertTrue(google.isFinishing());
        assertFalse(login.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    /** A phone in Simplified Chinese, with WeChat installed: the sign-in page offers WeChat. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void wechatSignsInAndComesBackAsTheSameAccountAndARefusalSignsNoOneIn() throws Exception {
        PackageInfo wechatApp = new PackageInfo();
        wechatApp.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechatApp);

        MainActivity main = Screens.openSettingsTab();
        String account = signInWithWeChat(main, "wx-open-2001");
        signOutOnTheAccountPage(main);
        assertEquals(account, signInWithWeChat(main, "wx-open-2001"));
        signOutOnTheAccountPage(main);

        LoginMainActivity login = signInPage(main);
        tap(login.findViewById(R.id.ll_agreement));
        WechatLoginActivity wechat = open(login, login.findViewById(R.id.wechat_click_login), WechatLoginActivity.class);
        answerWeChat(wechat, null, BaseResp.ErrCode.ERR_AUTH_DENIED);
        idleUntil(() -> login.getString(R.string.login_fail).equals(Screens.toast()));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    /** A WeChat account has no phone: on a phone with a Chinese SIM, the settings tab's bind row opens the bind sheet, whose button sends the code. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void wechatUserAsksForTheBindCodeFromTheSettingsTab() throws Exception {
        PackageInfo wechatApp = new PackageInfo();
        wechatApp.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechatApp);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("cn");
        MainActivity main = Screens.openSettingsTab();
        signInWithWeChat(main, "wx-open-2002");
        idleUntil(() -> Screens.settingsRow(main, R.id.layout_bind_phone).isShown());
        tap(Screens.settingsRow(main, R.id.layout_bind_phone));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_phone_number)).setText("13912345678");
        // the button waits only while a code sent in the last minute (by this process, as by an earlier test) counts down
        View getCode = sheet.findViewById(R.id.tv_get_verify_code);
        assertEquals(!SmsCodeCountdown.getInstance().isCounting(), getCode.isEnabled());
        if (getCode.isEnabled()) {
            tap(getCode);
            String to = ((TextView) sheet.findViewById(R.id.tv_country_code)).getText().toString().substring(1) + "13912345678";
            idleUntil(() -> UserEndpoints.sentCode(to) != null);
        }
    }

    @Test
    public void facebookBindsOnTheAccountPage() throws Exception {
        PersonalCenterActivity page = Screens.accountPage(Screens.signIn("4155550160"));
        TextView phone = page.findViewById(R.id.tv_phonenumber);
        idleUntil(() -> "4155550160".equals(phone.getText().toString()));
        View facebookSwitch = page.findViewById(R.id.switchview_bind_facebook);
        Settings.touch(facebookSwitch);
        FacebookLoginActivity facebook = next(page, FacebookLoginActivity.class);
        Intent facebookApp = shadowOf(facebook).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", facebookApp.getPackage());
        shadowOf(facebook).receiveResult(facebookApp, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("user_id", "fb-3001"));
        TextView nickname = page.findViewById(R.id.facebook_nickname);
        idleUntil(() -> nickname.getVisibility() == View.VISIBLE);
        assertEquals("facebook user", nickname.getText().toString());
        assertEquals(View.GONE, facebookSwitch.getVisibility());
    }
}
