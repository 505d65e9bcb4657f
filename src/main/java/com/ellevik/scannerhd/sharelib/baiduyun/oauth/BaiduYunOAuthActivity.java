/*
 * Shows an authorization page in a WebView and closes once the page redirects to the web-hook
 * address with a non-empty code parameter. onCreate reads the load_url extra, inflates the layout,
 * attaches an OAuthWebHelper and installs a progress client and a redirect-watching client. It
 * does this before loading the URL, so both clients are in place for the first navigation.
 */
package com.ellevik.scannerhd.sharelib.baiduyun.oauth;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.ellevik.scannerhd.sharelib.R;

import webauth.OAuthWebHelper;

/**
 * 百度云授权使用一个单独的Activity
 */
public class BaiduYunOAuthActivity extends AppCompatActivity {

    private String url = null;
    private ProgressBar progressBar;
    private WebView webView;
    private OAuthWebHelper oauthHelper;

    /**
     * Leaves url null when the intent has no extras; loadUrl then skips loading and the page stays
     * blank.
     */
    private void readUrlFromIntent(){
        Bundle bd = getIntent().getExtras();
        if (bd != null){
            this.url = bd.getString("load_url");
        }
    }

    private void initWebView(){
        this.oauthHelper = new OAuthWebHelper();
        this.oauthHelper.attach(this, webView);

        this.webView.setWebViewClient(new BaiduYunOAuthActivity.OAuthWebViewClient());
        this.webView.setWebChromeClient(new BaiduYunOAuthActivity.ProgressWebChromeClient());
        loadUrl(this.url);
    }

    private void initViews(){
        setContentView(R.layout.activity_baiduyun_oauth);
        progressBar = findViewById(R.id.id_browser_progressbar);
        webView = findViewById(R.id.webview);
    }

    private void loadUrl(String url) {
        Log.d("BaiduYunOAuthActivity", "loadUrl url=" + url);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readUrlFromIntent();
        // initViews must run first, because initWebView uses the webView and progressBar that it
        // looks up.
        initViews();
        initWebView();
    }

    private class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar hides; a lower value shows it again if hidden and sets the progress,
            // so each new page load brings the bar back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }

    public class OAuthWebViewClient extends WebViewClient {

        // 处理重定向，只有对应url需要拦截，其他需要放行出去
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("BaiduYunOAuthActivity", "shouldOverrideUrlLoading url=" + url);
            if (!TextUtils.isEmpty(url)) {
                // Only URLs with the web-hook prefix are intercepted; every other URL returns
                // false, so the WebView loads it itself.
                if (url.startsWith("https://api.vendor.example/scanner_api/oauth/baiduWebHook")) {
                    // 授权码
                    String authCode = Uri.parse(url).getQueryParameter("code");
                    // A code closes the page and consumes the redirect; without one, false lets
                    // the WebView load the web-hook page.
                    if (!TextUtils.isEmpty(authCode)) {
                        finish(); // 关闭授权页
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }
    }

    public interface OAuthCallback {
    }

}
