/*
 * Exposes host-app features to page script in a WebView. Each @JavascriptInterface method can be
 * called from JavaScript. Some read app state: channel, pay mode, user and VIP details, and the
 * reward-pop flag. Others trigger an action: clipboard copy, the scan screen, an external browser,
 * purchase, purchase restore, sharing and analytics events. The constructor receives the activity,
 * view and optional share handler, and the activity is later used to start screens and read string
 * resources. Methods that expect a JSONObject take no action when given anything else. Many
 * swallow exceptions after printing the stack trace, so script gets no error signal. Purchase and
 * restore drive a loading indicator from PayCallback events.
 */
package web.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.pay.PayClient;
import com.ellevik.scannerhd.core.pay.PayService.PayCallback;
import com.ellevik.scannerhd.core.user.bean.OrderInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.vp.payresult.PayResultActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.pay.paytype.SelectPayTypeActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import user.UserManager;
import analytics.labels.AnalysisManager;
import analytics.storage.Analytics;
import app.channel.ChannelUtils;
import app.cloud.base.CommonParams;
import app.file.ClipboardUtils;
import app.file.ShareUtils;
import app.loading.ScanLoadingHelper;
import app.payment2.ModeUtils;
import app.share5.ShareAction;
import app.share5.ShareInfo;
import logging.Logger;
import ui.dialog.Toaster;
import user.store.VipInfoStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JavaScriptBridge {

    /**
     * Host activity used to start screens and resolve strings; only openUrlInBrowser checks it for
     * null.
     */
    private Activity activity;
    private WebView webView;
    /**
     * Optional; when null, shareString and shareToWechat fall back to ShareUtils text sharing
     * instead of building a ShareInfo.
     */
    private ShareAction shareHandler;

    /**
     * Copies the argument's string form through the application instance; String.valueOf turns a
     * null argument into the text "null".
     */
    @JavascriptInterface
    public void copyString(Object msg){
        try {
            ClipboardUtils.copyText(BaseApplication.getInstance(), String.valueOf(msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is ignored; the channel comes from ChannelUtils.
     */
    @JavascriptInterface
    public String getChannel(Object object) {
        return ChannelUtils.getChannel(BaseApplication.getInstance());
    }

    /**
     * Pairs with setNotShowRewardPop, which writes the same flag through VipInfoStore.
     */
    @JavascriptInterface
    public Object getNotShowRewardPop(Object object) {
        return VipInfoStore.isRewardPopHidden();
    }

    /**
     * Reports the ModeUtils pay mode, the same value purchaseProduct hands to
     * SelectPayTypeActivity.
     */
    @JavascriptInterface
    public Object getPayType(Object object) {
        Logger.debug("JavaScriptBridge","getPayType:"+ModeUtils.getMode());
        return ModeUtils.getMode();
    }

    /**
     * Builds a flat JSON string in three stages. First it adds the user header parameters from
     * CommonParams. Then it adds name and telephone when logged in, and user_level and vip_type
     * when VIP info exists. Later puts replace any header entry with the same key. Any exception
     * yields an empty string rather than JSON.
     */
    @JavascriptInterface
    public String getUserBasicInfo(Object nullObject) {
        try {
            JSONObject jsonObject = new JSONObject();
            Map<String ,Object > params = new HashMap<>();
            HashMap<String, String> baseParams = new HashMap<>();
            CommonParams.putUserHeaders(baseParams);
            params.putAll(baseParams);
            if(UserManager.getInstance().isLoggedIn()) {
                params.put("name",UserManager.getInstance().getName());
                params.put("telephone",UserManager.getInstance().getTelephone());
            }
            UserVipInfo userVipInfo = VipManager.getVipInfo();
            if(userVipInfo != null){
                params.put("user_level",userVipInfo.getUser_level());
                params.put("vip_type",userVipInfo.getVip_type());
            }
            // Copies the merged map into the JSON object; org.json removes a key whose value is
            // null, so a null telephone produces no telephone field.
            Iterator iterator = params.keySet().iterator();
            while (iterator.hasNext()){
                Object key = iterator.next();
                jsonObject.put((String)key,params.get(key));
            }
            Logger.debug("getUserBasicInfo="+jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The argument is ignored; the capture screen is started from the host activity.
     */
    @JavascriptInterface
    public void jumpToScanPage(Object object) {
        CaptureActivity.startCapture(activity, 1);
    }

    /**
     * Expects {"url": ...}. A missing key throws JSONException, which is caught, so nothing opens.
     * The result is always null.
     */
    @JavascriptInterface
    public Object openUrlInBrowser(Object object) {
        try {
            if (object instanceof JSONObject) {
                String url = ((JSONObject) object).getString("url");
                // ACTION_VIEW lets the system pick an app for the URI; if none can handle it,
                // startActivity throws and the catch absorbs it.
                Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (activity != null) {
                    activity.startActivity(intentBrowser);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Stops when ModeUtils reports the mode unsupported, then parses productId and productType. It
     * also stops on an empty id, and records the buy event. After that it hands off to
     * SelectPayTypeActivity for non-life modes, or pays directly through PayClient.
     */
    @JavascriptInterface
    public void purchaseProduct(Object object) {
        Logger.debug("JavaScriptBridge","purchaseProduct");
        if(!ModeUtils.isSupported()){
            return;
        }
        String productID = "";
        // Default type when productType is absent: for {"productId":"p1"}, getString succeeds and
        // getInt then throws. The catch keeps productID as "p1", and productType stays 1.
        int productType = 1;
        try {
            if (object instanceof JSONObject) {
                productID = ((JSONObject) object).getString("productId");
                productType = ((JSONObject) object).getInt("productType");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(productID)) {
            Logger.debug("purchaseProduct:goodId is null!");
            return;
        }
        // Final copies so the anonymous callback can capture them.
        final String goodId = productID;
        HashMap<String,Object> extras = new HashMap(1);
        extras.put("type",goodId);
        // Tracked before the mode branch, so both payment paths count the attempt.
        Analytics.trackEvent("scannerHD_psc_buyVIP_func_buy", extras);
        //is not google pay
        if(!ModeUtils.isLifeMode()) {
            Logger.debug("purchaseProduct:not google pay!");
            SelectPayTypeActivity.start(activity, goodId,ModeUtils.getMode());
            return;
        }

        final int type =productType;
        PayClient payService = new PayClient();
        // The boolean from startPay decides whether loading is shown right after the call.
        boolean isStartPay = payService.startPay(activity, productID,type,new PayCallback() {
            // Hides loading and toasts the message, or the pay_failed string when the message is
            // empty.
            @Override
            public void onPayFailed(String message) {
                Logger.debug("purchaseProduct:payFailed!");
                ScanLoadingHelper.hideLoading();
                Toaster.showText(TextUtils.isEmpty(message) ? activity.getResources().getString(R.string.pay_failed) : message);
            }

            // Success records the buy-success event, hides loading and opens PayResultActivity
            // with the order.
            @Override
            public void onPaySuccess(OrderInfo orderInfo) {
                if(orderInfo ==null){
                    Logger.debug("purchaseProduct:paySuccess! orderInfo is null>error!");
                    return;
                }
                HashMap<String,Object> extras = new HashMap(1);
                extras.put("type",goodId);
                Analytics.trackEvent("scannerHD_psc_buyVIP_func_buySuccess", extras);
                Logger.debug("purchaseProduct:paySuccess! orderInfo="+orderInfo.toString());
                ScanLoadingHelper.hideLoading();
                PayResultActivity.launch(activity, orderInfo);
            }

            // onOrderReady shows loading while the order is prepared, and onPaymentStarted hides
            // it once payment begins.
            @Override
            public void onOrderReady() {
                ScanLoadingHelper.showLoading(activity, "", false);
            }

            @Override
            public void onPaymentStarted() {
                Logger.debug("startOpenPaySdk:!");
                ScanLoadingHelper.hideLoading();
            }
        });
        if(isStartPay){
            ScanLoadingHelper.showLoading(activity, "", false);
        }
    }

    /**
     * The argument is ignored. Loading is shown at once, then PayClient is asked to recover
     * earlier purchases. Every callback except onOrderReady hides loading, and success toasts
     * pay_restore_success.
     */
    @JavascriptInterface
    public void restorePurchase(Object object) {
        ScanLoadingHelper.showLoading(activity, "", false);
        PayClient payService = new PayClient();
        payService.recoverPayRecord( new PayCallback() {
            @Override
            public void onPayFailed(String message) {
                Logger.debug("purchaseProduct:payFailed!");
                ScanLoadingHelper.hideLoading();
                Toaster.showText(TextUtils.isEmpty(message) ? activity.getResources().getString(R.string.pay_failed) : message);
            }

            @Override
            public void onPaySuccess(OrderInfo orderInfo) {
                Logger.debug("purchaseProduct:paySuccess!");
                ScanLoadingHelper.hideLoading();
                Toaster.showText(activity.getResources().getString(R.string.pay_restore_success));
            }
            @Override
            public void onOrderReady() {
                ScanLoadingHelper.showLoading(activity, "", false);
            }
            @Override
            public void onPaymentStarted() {
                Logger.debug("startOpenPaySdk:!");
                ScanLoadingHelper.hideLoading();
            }
        });
    }

    /**
     * Only a Boolean argument is stored; any other type throws ClassCastException, is caught, and
     * the stored flag is left as it was.
     */
    @JavascriptInterface
    public void setNotShowRewardPop(Object billType) {
        try {
            VipInfoStore.setRewardPopHidden((Boolean) billType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key mapping: "link" feeds content, "title" feeds imageUrl, "type" feeds title, and
     * "description" replaces "content" as url when present. Only "link" is required; without it
     * the caught JSONException ends the call.
     */
    @JavascriptInterface
    public void shareString(Object msg) {
        try {
            if (msg instanceof JSONObject) {
                String content = ((JSONObject) msg).getString("link");
                String imageUrl = ((JSONObject) msg).has("title") ?  ((JSONObject) msg).getString("title") : "";
                String title = ((JSONObject) msg).has("type") ? ((JSONObject) msg).getString("type") : "";
                String url = ((JSONObject) msg).has("content") ?  ((JSONObject) msg).getString("content") : "";
                if (((JSONObject) msg).has("description")) {
                    url = ((JSONObject) msg).getString("description");
                }
                // Without a handler, the link is appended to url after a space unless url already
                // contains it. For example, url "Read this" and link "xyz" give "Read this xyz",
                // while url "see xyz" stays unchanged.
                if (shareHandler == null) {
                    //默认分享
                    if(url==null){
                        url ="";
                    }
                    if (!TextUtils.isEmpty(content) && !url.contains(content)) {
                        url = url + " " + content;
                    }
                    // The ocr_edit_export string is the subject; the value read from "type" goes
                    // as the last argument.
                    ShareUtils.shareTextWithSubject(activity, activity.getResources().getString(R.string.ocr_edit_export), url, title);
                } else {
                    // With a handler, the same fields go into ShareInfo and shareInBackground
                    // performs the share.
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setUrl(url);
                    shareInfo.setTitle(content);
                    shareInfo.setImageUrl(imageUrl);
                    shareInfo.setContent(title);
                    shareHandler.shareInBackground(shareInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same parsing and fallback as shareString, but a handler receives the ShareInfo through
     * shareAndTrack. Returns true even when parsing or sharing failed.
     */
    @JavascriptInterface
    public Object shareToWechat(Object msg) {
        try {
            if (msg instanceof JSONObject) {
                String content = ((JSONObject) msg).getString("link");
                String imageUrl = ((JSONObject) msg).has("title") ?  ((JSONObject) msg).getString("title") : "";
                String title = ((JSONObject) msg).has("type") ? ((JSONObject) msg).getString("type") : "";
                String url = ((JSONObject) msg).has("content") ?  ((JSONObject) msg).getString("content") : "";
                if (((JSONObject) msg).has("description")) {
                    url = ((JSONObject) msg).getString("description");
                }
                if (shareHandler == null) {
                    //默认分享
                    if(url==null){
                        url ="";
                    }
                    if (!TextUtils.isEmpty(content) && !url.contains(content)) {
                        url = url + " " + content;
                    }
                    ShareUtils.shareTextWithSubject(activity, activity.getResources().getString(R.string.ocr_edit_export), url, title);
                } else {
                    ShareInfo shareInfo = new ShareInfo();
                    shareInfo.setUrl(url);
                    shareInfo.setTitle(content);
                    shareInfo.setImageUrl(imageUrl);
                    shareInfo.setContent(title);
                    shareHandler.shareAndTrack(shareInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Forwards actionKey to AnalysisManager with content serialized as a JSON string, or an empty
     * string for an empty object. A missing actionKey or content object throws, and no event is
     * sent.
     */
    @JavascriptInterface
    public Object uploadBuryPoint(Object msg) {
        try {
            if (msg instanceof JSONObject) {
                String actionKey = ((JSONObject) msg).getString("actionKey");
                JSONObject content = ((JSONObject) msg).getJSONObject("content");
                String params = "";
                if (content != null && content.length() != 0) {
                    params = content.toString();
                }
                AnalysisManager.eventActionObject(actionKey, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts content to a Map with Gson and tracks it under actionKey. Only actionType 1 or 2
     * leads to tracking, both through the same call, and other types are dropped. Gson reads JSON
     * numbers into an untyped Map as Double, so a count of 3 arrives as 3.0.
     */
    @JavascriptInterface
    public Object uploadHxCbasBuryPoint(Object msg) {
        try {
            if (msg instanceof JSONObject) {
                String actionKey = ((JSONObject) msg).getString("actionKey");
                int actionType = ((JSONObject) msg).getInt("actionType");
                JSONObject content = ((JSONObject) msg).getJSONObject("content");
                Map<String,Object> map = new Gson().fromJson(content.toString(), Map.class);
                if(actionType == 1){
                    Analytics.trackEvent(actionKey, map);
                }else if(actionType == 2){
                    Analytics.trackEvent(actionKey, map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Created by WebViewSettings.injectJsBridge before the object is registered with the view.
     */
    public JavaScriptBridge(Activity activity, WebView webView, ShareAction shareHandler) {
        this.activity = activity;
        this.webView = webView;
        this.shareHandler = shareHandler;
    }
}
