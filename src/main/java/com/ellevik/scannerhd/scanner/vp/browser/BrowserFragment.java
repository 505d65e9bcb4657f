/*
 * Hosts a ScrollWebView that loads one URL handed in through setLoadParams before initContent
 * runs. initContent builds the views and then wires a chrome client and a view client into the web
 * view. The chrome client drives the progress bar, the page title, JS alerts, geolocation prompts
 * and file choosing. A file-chooser request stores its callback, passes through a
 * storage-permission check and a picture selector, and is then answered with a Uri or null and
 * cleared. The view client resets per-page title state, hands mailto: and tel: links to other
 * apps, asks the user about SSL errors and closes the activity if the renderer dies.
 */
package com.ellevik.scannerhd.scanner.vp.browser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.StringUtils;
import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.utils.PictureSelectUtil;
import com.ellevik.scannerhd.core.view.ScrollWebView;
import com.ellevik.scannerhd.scanner.R;

import util.FileDownloader;
import app.file.PermissionUtils;
import app.invitecode.InviteCodeHandler;
import app.share5.ShareHandler;
import app.state.PaymentCompleteEvent;
import logging.Logger;
import mvp.Presenter;
import ui.dialog.CommonDialog;
import ui.dialog.Toaster;
import web.bridge.WebViewSettings;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

public class BrowserFragment<T> extends BaseFragment<T> {
    private String url;
    protected ScrollWebView webView;
    protected ProgressBar progressBar;

    private PictureSelectUtil.PictureSelectFragment pictureSelector;
    private WebViewSettings webHelper;
    /**
     * Pending file-chooser answers. Every delivery path checks the single-Uri callback first, then
     * the array one, and nulls whichever it answered so no callback is answered twice.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbackArray;

    private String title;
    private boolean checkInviteCode;
    private String buryPoint = "";
    // 标题是否是web端的title，用于是否需要重设标题为web端
    private boolean titleFromWeb = false;
    /**
     * Set when the web page reports a usable title for the current page, and reset in
     * onPageStarted. This stops onPageFinished from putting the supplied title back over it.
     */
    private boolean titleChanged = false;
    /**
     * Filled once in initWebView from isAutoTitleEnabled, which subclasses may override.
     */
    private boolean autoTitleEnabled = true;
    /**
     * Read only in initViews, so setLoadParams must run before initContent for it to take effect.
     */
    private boolean titleBarVisible = true;
    private String currentUrl;
    /**
     * The selector and its listener are created on first use and reused afterwards. Each call only
     * picks camera or gallery and starts it.
     */
    private void pickImageSource(boolean useCamera) {
        Logger.debug("--> dealPicSourceSelect() isCamera=" + useCamera);
        if (pictureSelector == null) {
            pictureSelector = PictureSelectUtil.newInstance((AppCompatActivity) getActivity())
                    .setListener(new PictureSelectUtil.PictureSelectListener() {
                        @Override
                        public void onImageSelected(Uri uri) {
                            Logger.debug("--> dealPicSourceSelect() onCallback");
                            deliverFileResult(uri);
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling answers the pending request with null, so the page's
                            // chooser request is completed.
                            if (filePathCallback != null) {
                                filePathCallback.onReceiveValue(null);
                                filePathCallback = null;
                            } else if (filePathCallbackArray != null) {
                                filePathCallbackArray.onReceiveValue(null);
                                filePathCallbackArray = null;
                            }
                        }

                        @Override
                        public void onPermissionsDenied(List<String> permissions) {
                            Logger.debug("--> hasNoPermission() onCallback");
                            permissions.contains("android.permission.CAMERA");
                            Toaster.showResource(R.string.no_file_read_permission);
                            // Denied permissions are handled like a cancel, after the toast.
                            onCancel();
                        }
                    });
        }

        if (useCamera) {
            pictureSelector.useCamera();
        } else {
            pictureSelector.useGallery();
        }
        pictureSelector.start();
    }


    /**
     * The array callback receives a one-element array holding the single chosen Uri.
     */
    private void deliverFileResult(Uri uri) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri);
            filePathCallback = null;
        } else if (filePathCallbackArray != null) {
            filePathCallbackArray.onReceiveValue(new Uri[]{uri});
            filePathCallbackArray = null;
        }
    }


    /**
     * 检查URL是否使用了系统特定协议
     */
    private boolean handleSpecialScheme(WebView view, final String url) {
        Logger.debug("filterScheme url=" + url);
        // A mailto: link becomes an ACTION_SEND intent with the message/rfc822 type, and the view
        // is reloaded. True is returned so the WebView does not try to load the link itself.
        if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailTo.getTo() });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
            emailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
            emailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
            startActivity(emailIntent);
            view.reload();
            return true;
        } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
            // A tel: link opens the dialer with the number filled in but does not place the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        }
        return false;
    }

    private boolean isPageOrigin(String origin) {
        if (TextUtils.isEmpty(origin) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri requested = Uri.parse(origin);
        Uri page = Uri.parse(url);
        return requested.getScheme() != null && requested.getScheme().equalsIgnoreCase(page.getScheme())
                && requested.getHost() != null && requested.getHost().equalsIgnoreCase(page.getHost())
                && requested.getPort() == page.getPort();
    }

    private void goBackOrClose() {
        // Steps back through web history first; the activity is only closed once there is nothing
        // left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            Activity activity = getActivity();
            BaseActivity.handleFirstLaunch(false, activity);
            getActivity().finish();
        }
    }

    public class BrowserChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden. Any other value makes it visible again and shows that
            // progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String viewTitle) {
            super.onReceivedTitle(view, viewTitle);
            Logger.debug("onReceivedTitle=" + viewTitle);
            // A web title is taken only if it is non-empty, no title was supplied and it differs
            // from the URL string. For example, with no title supplied and a page title of "Help",
            // the title becomes "Help". titleChanged is set even when auto titles are off.
            if (!TextUtils.isEmpty(viewTitle) && titleFromWeb && url != null && !url.equals(viewTitle) ) {
                titleChanged = true;
                if (autoTitleEnabled) {
                    title = viewTitle;
                    setMidCharSequence(title);
                }
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Location is allowed only for the starting page's origin. Passing false for retain
            // means the grant is not remembered, so later requests prompt again.
            callback.invoke(origin, isPageOrigin(origin), false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            if (getActivity() == null) {
                // Returning false with no activity leaves the alert to the WebView's default
                // handling.
                return false;
            }

            CommonDialog dialog = new CommonDialog(getActivity())
                    .build()
                    .setTitle(getString(R.string.hint))
                    .setMessage(message)
                    .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                    .setCancelable(false);
            dialog.setPositiveButtonWhite(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The JS result is released when OK is tapped, or straight away if showing the
                    // dialog throws, so the page's script is not left waiting.
                    result.cancel();
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                result.cancel();
            }
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            filePathCallbackArray = filePathCallback;
            // A request with capture enabled goes to the camera; anything else goes to the
            // gallery.
            boolean useCamera = fileChooserParams == null ? false : fileChooserParams.isCaptureEnabled();
            openImageChooser(useCamera);

            return true;
        }
    }

    public class BrowserWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.debug("onPageFinished url=" + url + "checkInviteCode:" + checkInviteCode);
            currentUrl = url;
            // The invite-code check runs after every finished page while the flag is set, not only
            // after the first.
            if (checkInviteCode && getActivity() != null) {
                InviteCodeHandler.checkInviteCode(getActivity());
            }

            // If automatic image loading is off when a page finishes, it is switched on here.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }

            // The supplied title is shown again unless this page's own web title has already
            // replaced it.
            if (autoTitleEnabled && !titleChanged && !StringUtils.isEmpty(title)) {
                setMidCharSequence(title);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug("onPageStarted url=" + url);
            currentUrl = url;
            // Cleared on each new page so that page's web title can be applied again.
            titleChanged = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.debug("onReceivedError " + errorCode);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // No default action is taken here; the dialog's Continue calls proceed and Cancel
            // calls cancel.
            showSslErrorDialog(handler);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The dead view is detached and destroyed before the activity closes. Returning true
            // reports that the crash was handled.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.destroy();
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("shouldOverrideUrlLoading " + url);
            currentUrl = url;
            // Returns true only for mailto: and tel: links, which stops the WebView from loading
            // them; all other URLs load normally.
            return handleSpecialScheme(view, url);
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findChildView(R.id.id_browser_progressbar);
        webView = (ScrollWebView) findChildView(R.id.id_browser_scroll_webView);
        setTitleBarVisibility(titleBarVisible ? View.VISIBLE : View.GONE);
    }

    private void initWebView() {
        // Without a URL the activity is closed. The try guards against getActivity returning null
        // once the fragment is detached.
        if (TextUtils.isEmpty(url)) {
            try {
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        FragmentActivity activity = getActivity();

        // titleFromWeb is true only when no title was supplied; the supplied title, possibly
        // empty, is shown until then.
        titleFromWeb = TextUtils.isEmpty(title);
        setMidCharSequence(title);
        autoTitleEnabled = isAutoTitleEnabled();
        webHelper = new WebViewSettings();
        webHelper.applySettings(activity, webView, new ShareHandler(activity));
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only the URL is passed on; the user agent, MIME type and length are not used.
                FileDownloader.startDownload(getActivity(), url);
            }
        });
        loadUrl(url);
    }

    // 检查存储权限后调起图库
    private void openImageChooser(boolean useCamera) {
        Logger.debug("openImageChooserActivity captureOnly=" + useCamera);
        checkStoragePermission(getActivity(), useCamera);
    }

    /**
     * With no activity the handler is neither proceeded nor cancelled.
     */
    private void showSslErrorDialog(final SslErrorHandler handler) {
        if (getActivity() == null) {
            return;
        }

        new CommonDialog(getActivity())
                .build()
                .setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.notification_error_ssl_cert_invalid))
                .setPositiveButtonWhite(getString(R.string._continue), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.proceed();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.cancel();
                    }
                })
                .show();
    }

    private void checkStoragePermission(Activity activity, final boolean useCamera) {
        // On Android 11 and later, all-files access skips the runtime permission request
        // altogether.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            pickImageSource(useCamera);
            return;
        }
        PermissionUtils.requestPermissions(activity, PermissionUtils.getStoragePermissions(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                pickImageSource(useCamera);
            }

            @Override
            public void onDenied() {
                // Denial answers the pending chooser with null so the page's request completes.
                showToastResource(R.string.no_file_read_permission);
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                } else if (filePathCallbackArray != null) {
                    filePathCallbackArray.onReceiveValue(null);
                    filePathCallbackArray = null;
                }
            }

            @Override
            public void onAlreadyGranted() {
                // Already-granted permissions take the same path as a fresh grant.
                onGranted();
            }
        });
    }

    public static BrowserFragment newInstance() {
        return new BrowserFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    public void attachPresenter(T t) {

    }

    @Override
    protected String createPageTag() {
        // The page tag is the bury point from setLoadParams, or "" if none was set.
        return buryPoint;
    }

    @Override
    public void initContent(View rootView, Bundle savedInstanceState) {
        Logger.debug("onCreate");
        addContentLayout(R.layout.page_browser);
        initViews();
        // initWebView must follow initViews because it configures the webView found there.
        initWebView();
    }

    protected boolean isAutoTitleEnabled() {
        return true;
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        goBackOrClose();
    }

    @Override
    public boolean onBackPressed() {
        Logger.debug("onBackPressed:!!! ");
        // Back is not consumed here; stepping back through web history happens in goBackOrClose
        // from onLeftClick.
        return false;
    }

    protected void loadUrl(String url) {
        Logger.debug("loadUrl url=" + url);
        // An empty URL is ignored rather than loaded.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void reloadPage() {
        // Loads the stored url again instead of calling reload, so the starting page returns even
        // after navigating away. The title state is recomputed first, since the title may have
        // changed through setLoadParams.
        titleFromWeb = TextUtils.isEmpty(title);
        setMidCharSequence(title);
        loadUrl(this.url);
    }

    public void setUrlAndTitle(String title, String url) {
        this.title = title;
        this.url = url;
    }

    /**
     * Only stores values. The URL and title-bar visibility take effect when initContent runs, or
     * for the URL when reloadPage is called.
     */
    public void setLoadParams(String title, String url, boolean checkInviteCode, String buryPoint, boolean titleBarVisibility) {
        setUrlAndTitle(title, url);
        this.titleBarVisible = titleBarVisibility;
        this.checkInviteCode = checkInviteCode;
        this.buryPoint = buryPoint;
    }

    @Subscribe
    public void onEventMainThread(PaymentCompleteEvent paymentCompleteEvent) {
        // Any PaymentCompleteEvent delivered here closes the host activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
