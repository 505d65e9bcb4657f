/*
 * Shows a Word OCR result as a web page inside a BrowserFragment and forwards user actions to a
 * WordOcrPresenter, which must be attached through attachPresenter before initContent runs.
 * initContent builds the views, starts the presenter, which runs the VIP check, and asks it to
 * load content; the content comes back as hideWebView with the url. The VIP bar follows
 * setVipBarVisible, and the export button and back press go to the OcrBackHandler set by
 * setCommonOcrListener. Each time the page becomes visible a recognize event is tracked, and a
 * flagged refresh reloads the content.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.wordocr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import app.file.ClickUtils;
import app.file.StatusBarUtils;
import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.view.ScrollWebView;
import mvp.Presenter;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserFragment;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrFragment;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import share.CloudShareView;
import web.bridge.WebViewSettings;

import java.util.HashMap;
import java.util.Map;

/// Word OCR result viewer.
public class WordOcrResultFragment extends BrowserFragment<WordOcrPresenter> implements WordOcrView, CloudShareView {

    private WordOcrPresenter presenter;
    private TextView nameView;
    private View exportLayout;
    private WebViewSettings webViewSettings;
    private View vipBar;
    private View vipCloseView;
    private CommonOcrFragment.OcrBackHandler commonOcrListener;
    /**
     * Set through setNeedRefresh and consumed on the next onHiddenChanged(false).
     */
    private boolean needRefresh = false;
    /**
     * True from initContent until the following onResume, which uses it to report the first
     * showing once.
     */
    private boolean viewCreated = false;

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void attachPresenter(WordOcrPresenter paramT) {
        this.presenter = paramT;
    }

    /**
     * 加载并显示Word Ocr结果的网页
     */
    private void initWebView() {
        // start runs checkVip, whose callbacks call setVipBarVisible; vipBar has already been
        // found by initViews at this point.
        this.presenter.start();
        webViewSettings = new WebViewSettings();
        webViewSettings.applySettings(getActivity(), webView, null);
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());
    }


    @Override
    public void initContent(View view, Bundle paramBundle) {
        viewCreated = true;
        int statusColor = getResources().getColor(R.color.color_F5F6F7);
        int textColor = getResources().getColor(R.color.white);
        StatusBarUtils.setSystemBarColors(getHostActivity(), statusColor, textColor);
        // The layout must be added before initViews, because its findChildView lookups read from
        // this layout.
        addContentLayout(R.layout.page_word_ocr_result);
        initViews(view);
        // Client and chrome client are set before this call, so they are in place when loadContent
        // loads the url.
        initWebView();
        this.presenter.loadContent();
    }

    @Override
    protected void onLeftClick() {
        // 关闭WordOcrResultFragment
        this.presenter.close();
    }


    private void initViews(View contentView) {
        progressBar = (ProgressBar) findChildView(R.id.id_browser_progressbar);
        webView = (ScrollWebView) findChildView(R.id.id_browser_scroll_webView);
        setContentBackground(R.color.white);
        setTitleBarVisibility(View.GONE);

        vipBar = findChildView(R.id.ll_vip_bar);

        exportLayout = findChildView(R.id.ll_export);
        exportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                if (commonOcrListener != null) {
                    commonOcrListener.handleBack();
                }
            }
        });
        vipBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                VipManager.openBuyVelreRix(getContext(), 32, "word",
                        "word", true);
            }
        });
        vipCloseView = findChildView(R.id.iv_vip_close);
        vipCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                vipBar.setVisibility(View.GONE);
            }
        });
        // Stays hidden until hideWebView receives a non-empty url.
        webView.setVisibility(View.GONE);
        nameView = (TextView) findChildView(R.id.tv_excel_name);
        // Needs the presenter attached and the host activity present, since getFileName reads a
        // string resource through getHostActivity.
        nameView.setText(presenter.getFileName());
    }

    public static WordOcrResultFragment newInstance() {
        return new WordOcrResultFragment();
    }

    @Override
    public void setVipBarVisible(boolean visible) {
        if (vipBar != null) {
            // A true argument hides the bar and false shows it; combined with checkVip, VIP users
            // get no bar, and non-VIP users or a failed VIP load get the bar.
            vipBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    public void setCommonOcrListener(CommonOcrFragment.OcrBackHandler commonOcrListener) {
        this.commonOcrListener = commonOcrListener;
    }

    @Override
    public boolean onBackPressed() {
        if (commonOcrListener != null) {
            // Returns true in every case, whatever the handler does, so the back press is always
            // reported as handled.
            commonOcrListener.canHandleBack();
        }
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        // Word识别结果页上报
        Map<String, Object> params = new HashMap<>(2);
        params.put("source", ReportLabels.pageName(presenter.getSourceType()));
        params.put("type", ReportLabels.wordType);
        Analytics.trackEvent("scannerHD_psc_recognize", params);
        // The reload happens only once per setNeedRefresh(true), because the flag is cleared right
        // after.
        if (needRefresh) {
            presenter.loadContent();
            needRefresh = false;
        }
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void finishPage() {
        // Finishes the whole host activity, not only this fragment.
        getHostActivity().finish();
    }

    @Override
    protected boolean isAutoTitleEnabled() {
        return false;
    }

    @Override
    public void onShareDeleted() {

    }

    @Override
    public void onLinkCreated() {

    }

    @Override
    public void onLinkExpired() {
    }

    @Override
    public void showLinkCopied(String url) {
        showSuccessToast(url, 3000);
    }

    @Override
    public void showShareUrl(String url) {
    }

    @Override
    public void hideWebView(String url) {
        if (webView != null) {
            // A non-empty url makes the web view visible and loads it; a null or empty url hides
            // it.
            if (url != null && !url.isEmpty()) {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            } else {
                webView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setPasswordRequired(boolean success) {
    }

    @Override
    public void showPasswordError(String errMsg) {
    }

    @Override
    public void showShareLinkInfo(CloudShareLinkInfo cloudShareLinkInfo) {
    }

    @Override
    public void onShareClosed() {
        showMessage(getString(R.string.upload_failed), 3000);
    }

    @Override
    public void onShareCancelled() {

    }

    @Override
    public void showExpireTime(String des) {
        showMessage(des, 3000);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after initContent reports the page once through onHiddenChanged(false),
        // since Android calls onHiddenChanged only when the hidden state changes through show or
        // hide, not on the first display.
        if (viewCreated) {
            viewCreated = false;
            onHiddenChanged(false);
        }
        // Runs on every resume, so the VIP bar is refreshed each time the page returns to the
        // foreground.
        presenter.checkVip();
    }

    public void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }
}
