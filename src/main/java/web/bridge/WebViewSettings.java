/*
 * Prepares a ScrollWebView for web pages: it clears the cache, sets the user agent and web
 * settings, then creates a JavaScriptBridge. The bridge is registered with the view under the
 * script name jsScanner. It is also kept in the public jsBridge field, which stays null until
 * applySettings runs on a non-null view.
 */
package web.bridge;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ellevik.scannerhd.core.view.ScrollWebView;

import app.file.AppInfoUtil;
import app.share5.ShareAction;
import logging.Logger;

public class WebViewSettings {

    public JavaScriptBridge jsBridge;

    private void injectJsBridge(Activity activity, ScrollWebView mWebView, ShareAction shareHandler) {
        jsBridge = new JavaScriptBridge(activity, mWebView, shareHandler);
        mWebView.addJsInterface(jsBridge, "jsScanner");
    }

    /**
     * Settings are applied before the bridge is added; each call builds and registers a new bridge
     * and replaces jsBridge.
     */
    public void applySettings(Activity activity, ScrollWebView mWebView, ShareAction shareHandler) {
        if (mWebView == null) {
            Logger.debug("WebViewSettings","setting webView is null>error!");
            return;
        }

        mWebView.clearCache(true);
        // Web-contents debugging follows whether the app is debuggable; the switch is static and
        // affects every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(AppInfoUtil.isDebuggable(activity));

        WebSettings webSettings = mWebView.getSettings();
        StringBuilder builder = new StringBuilder().append("android").append("_").append(AppInfoUtil.getVersionName(activity));
        String userAgent = builder.toString();
        Logger.debug("setting:userAgent="+userAgent+" mWebView.getSettings().getUserAgentString():"+webSettings.getUserAgentString());
        // Prepends "android_" plus the version name to the default user agent, separated by a
        // space.
        webSettings.setUserAgentString(userAgent + " " + webSettings.getUserAgentString());

        // 设置可以解析javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // 设置支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // This is the cache mode left in effect, so pages load from the network rather than the
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);

        injectJsBridge(activity, mWebView, shareHandler);
    }
}
