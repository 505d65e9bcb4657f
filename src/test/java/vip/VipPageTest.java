package vip;

import static account.Screens.idleUntil;
import static account.Screens.next;
import static account.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.android.billingclient.api.StandInPlayStore;
import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.core.view.ScrollWebView;
import com.ellevik.scannerhd.core.view.SwitchView;
import com.ellevik.scannerhd.core.vp.payresult.PayResultActivity;
import com.ellevik.scannerhd.core.vp.velrerix.ProductPackageAdapter;
import com.ellevik.scannerhd.core.vp.velrerix.VelreRixActivity;
import com.ellevik.scannerhd.core.vp.vipbuyback.VipBuyBackActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.setting.subscribemanage.SubscribeManageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import account.Screens;
import app.user.UuidUtils;
import standin.ConfigEndpoints;
import standin.PayEndpoints;
import standin.UserEndpoints;
import user.UserManager;
import start.Controls;
import web.bridge.JavaScriptBridge;

/**
 * The VIP page lists the server's products; buying needs sign-in, and only an Alipay payment that Alipay
 * was told to pay, or a Play purchase (from the VIP web page) that the store paid and the server verified, makes the
 * user VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPageTest {

    @Before
    public void server() throws Exception {
        Screens.useStandInServer();
        UserManager.getInstance().logout();
    }

    /** Later tests find the device signed out and not VIP, no activity running and none of this test's screens. */
    @After
    public void signOutAndEndVip() throws InterruptedException {
        ConfigEndpoints.withdrawActivity();
        UserEndpoints.expireVip(UuidUtils.getUuid());
        Screens.signOut();
        Screens.endProcess();
    }

    private static VelreRixActivity openVipPage() throws Exception {
        MainActivity main = Screens.openHomeTab();
        View entry = main.findViewById(R.id.rl_invite_static);
        idleUntil(entry::hasOnClickListeners);
        Controls.shown(entry);
        VelreRixActivity page = Screens.open(main, entry, VelreRixActivity.class);
        RecyclerView goods = page.findViewById(R.id.rv_goods_list);
        idleUntil(() -> goods.getAdapter().getItemCount() > 0);
        return page;
    }

    /**
     * The VIP page's Buy needs sign-in; signed in, the Me tab's VIP benefits row opens the page, where Alipay leaves
     * "1 year" unpaid twice (the page says so each time), and pays it once told to: the buy-back offer follows, the
     * page closes, and once the offer is closed the main screen shows the VIP.
     */
    @Test
    public void alipayBuyNeedsSignInFailsUnpaidAndMakesTheUserVipOncePaid() throws Exception {
        VelreRixActivity page = openVipPage();
        tap(Controls.shown(page.findViewById(R.id.ll_zfb_buy_btn_3_year)));
        next(page, LoginMainActivity.class);

        MainActivity main = Screens.signIn("7185550123");
        VelreRixActivity signedIn = Screens.open(main,
                Controls.shown(Screens.settingsPage(main).findViewById(R.id.ll_not_vip_equity)), VelreRixActivity.class);
        RecyclerView goods = signedIn.findViewById(R.id.rv_goods_list);
        idleUntil(() -> goods.getChildCount() > 1);
        tap(goods.getChildAt(1));
        assertEquals("yearly", ((ProductPackageAdapter) goods.getAdapter()).getSelectedProduct().getProduct_id());
        View buy = Controls.shown(signedIn.findViewById(R.id.ll_zfb_buy_btn));
        String failed = signedIn.getString(R.string.pay_failed);
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            tap(buy);
            idleUntil(() -> failed.equals(Screens.toast()));
        }
        assertTrue(PayEndpoints.hasOrder(UuidUtils.getUuid(), "yearly"));
        assertFalse(UserEndpoints.isVip(UuidUtils.getUuid()));

        PayTask.payNextOrder();
        tap(buy);
        // Alipay's cashier covers the page while the user pays, and closes once Alipay has told the server.
        ActivityController<?> underCashier = Screens.controller(signedIn).pause();
        idleUntil(() -> UserEndpoints.isVip(UuidUtils.getUuid()));
        underCashier.resume();
        VipBuyBackActivity offer = next(signedIn, VipBuyBackActivity.class);
        idleUntil(signedIn::isFinishing);
        tap(Controls.shown(offer.findViewById(R.id.iv_close)));
        assertTrue(offer.isFinishing());
        // The main screen, which the closed pages covered, comes back to the front on its Me tab; its home tab's VIP
        // entry no longer leads to the purchase page.
        Screens.controller(main).pause().resume();
        idleUntil(Screens.settingsPage(main).findViewById(R.id.ll_vip_equity)::isShown);
        idleUntil(() -> !main.findViewById(R.id.rl_invite_static).hasOnClickListeners());
    }

    /**
     * The activity that the operator runs opens the VIP web page from the file tab's entrance; the order shows on
     * the pay result page, and once it is closed the settings tab shows the user as VIP.
     */
    @Test
    public void paidPurchaseOnTheVipWebPageShowsItsOrderAndTheAppShowsVip() throws Exception {
        ConfigEndpoints.publishActivity("https://localhost/vip");
        MainActivity main = Screens.signIn("7185550124");
        View vipBenefits = Screens.settingsPage(main).findViewById(R.id.ll_vip_equity);
        assertFalse(vipBenefits.isShown());
        tap(main.findViewById(R.id.navigation_file));
        idleUntil(() -> main.findViewById(R.id.id_rl_activity_entrance) != null
                && main.findViewById(R.id.id_rl_activity_entrance).getWidth() > 0);
        BrowserActivity web = Screens.open(main, Controls.shown(main.findViewById(R.id.id_rl_activity_entrance)), BrowserActivity.class);
        ScrollWebView page = web.findViewById(R.id.id_browser_scroll_webView);
        assertEquals("https://localhost/vip", shadowOf(page).getLastLoadedUrl());
        JavaScriptBridge bridge = (JavaScriptBridge) shadowOf(page).getJavascriptInterface("jsScanner");

        // The store refuses the first purchase (unpaid): the page says so, with no result page and no VIP.
        ShadowToast.reset();
        bridge.purchaseProduct(new JSONObject().put("productId", "yearly").put("productType", 1));
        idleUntil(() -> Screens.toast() != null);
        assertEquals(null, shadowOf(web).peekNextStartedActivity());
        assertFalse(UserEndpoints.isVip(UuidUtils.getUuid()));
        StandInPlayStore.payNextPurchase();
        bridge.purchaseProduct(new JSONObject().put("productId", "yearly").put("productType", 1));
        PayResultActivity result = next(web, PayResultActivity.class);
        TextView name = result.findViewById(R.id.tv_service_name);
        idleUntil(() -> name.getText().length() > 0);
        assertTrue(PayEndpoints.hasOrder(UuidUtils.getUuid(), "yearly"));
        assertTrue(UserEndpoints.isVip(UuidUtils.getUuid()));

        TextView done = result.findViewById(R.id.rightTextView);
        assertEquals(result.getString(R.string.pay_result_finish), done.getText().toString());
        tap(result.findViewById(R.id.rightLayout));
        idleUntil(() -> result.isFinishing() && web.isFinishing());
        tap(main.findViewById(R.id.navigation_settings));
        idleUntil(vipBenefits::isShown);
    }

    @Test
    public void subscriptionPageShowsTheAgreementTheServerHolds() throws Exception {
        Screens.signIn("7185550125");
        PayEndpoints.signAlipayAgreement(UuidUtils.getUuid());
        MainActivity main = Screens.openSettingsTab();
        SubscribeManageActivity page = Screens.open(main, Screens.settingsPage(main).findViewById(R.id.rl_subscribe), SubscribeManageActivity.class);
        SwitchView renew = page.findViewById(R.id.switch_auto_renew);
        idleUntil(renew::isOpened);
    }
}
