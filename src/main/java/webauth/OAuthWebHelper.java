package webauth;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Prepares the web view of an authorization page: scripts and page storage on, as sign-in pages
 * need.
 */
public class OAuthWebHelper {

    public void attach(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
