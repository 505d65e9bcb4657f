/*
 * Shows the recognized spreadsheet in a WebView under a custom title, with a VIP promotion bar and
 * an export button, and serves as the view for ExcelFromPresenter. initContent inflates the
 * layout, binds views, configures the web view and starts the presenter, then asks it to load
 * content, which calls back into showWebUrl or hideWebView. The presenter re-checks VIP state on
 * every resume and answers through setVipBarVisible. Back and export are handed to an optional
 * OcrBackHandler set by the host.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excel.form;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.view.ScrollWebView;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserFragment;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrFragment;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.ClickUtils;
import app.file.StatusBarUtils;

import java.util.HashMap;
import java.util.Map;

import share.CloudShareView;
import ui.dialog.RenameDialog;

import analytics.labels.ReportLabels;
import analytics.storage.Analytics;
import mvp.Presenter;
import web.bridge.WebViewSettings;

public class ExcelFromFragment extends BrowserFragment<ExcelFromPresenter> implements ExcelFromView, CloudShareView {

    private WebViewSettings toolbarHelper;
    /**
     * When set through setNeedsRefresh, the next time the fragment becomes visible it reloads
     * content once and clears the flag.
     */
    private boolean needsRefresh =   false;    // 是否需要刷新
    private View vipBar;
    private View vipCloseView;
    private View exportView;
    /**
     * Stays null unless setListener is called, in which case export taps do nothing and back
     * presses return false.
     */
    private CommonOcrFragment.OcrBackHandler listener;
    /**
     * 首次 onResume 时补发一次页面显示回调
     */
    private boolean pendingShow;
    private TextView titleText;
    private View titleView;
    private TextView fileNameView;
    /**
     * Set through attachPresenter, and initContent calls it directly, so it must be attached
     * before the fragment's content is built.
     */
    private ExcelFromPresenter presenter;
    private RenameDialog renameDialog = null;

    private void initWebView() {

        presenter.start();
        // 屏蔽标题栏
        setupTitleBar();
        // web view 配置
        toolbarHelper = new WebViewSettings();
        toolbarHelper.applySettings(getActivity(), webView, null);

        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());
        // Kept hidden until showWebUrl makes it visible, so a missing URL never shows an empty
        // browser.
        webView.setVisibility(View.GONE);

        fileNameView = (TextView) findChildView(R.id.tv_excel_name);

        // getFileName reads the host activity and the path from setSource, so it only works once
        // the fragment is attached and the source has been set.
        fileNameView.setText(presenter.getFileName());
    }

    private void bindListeners() {
        vipCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ClickUtils reports a click within 200, the tap is dropped to guard against
                // double taps, and the same guard is used on all three buttons.
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                // This only hides the bar until the next resume, when checkVip can show it again
                // through setVipBarVisible.
                vipBar.setVisibility(View.GONE);
            }
        });

        vipBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }

                VipManager.openBuyVelreRix(getContext(), 8,
                        "excel", "Excel", true);
            }
        });

        exportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                // Export is routed to the host's back handler instead of being handled here.
                if (null != listener) listener.handleBack();
            }
        });
    }

    private void setupTitleBar() {
        // 屏蔽标题栏
        setTitleBarVisibility(View.GONE);

        // titleText must be found before setTitle runs below, since setTitle writes straight into
        // it.
        titleView = LayoutInflater.from(getActivity()).inflate(R.layout.view_canedit_middler_title, null);
        titleText = (TextView) titleView.findViewById(R.id.midTitleTxt);
        setTitle(getResources().getString(R.string.ocr_excel_result_title));
        setMidContentView(titleView);
    }

    private void setupShareIcon() {
        setRightIcon(R.drawable.icon_share_dark);
    }

    /**
     * The lookups go through findChildView on the layout added by addContentLayout, so this must
     * follow that call.
     */
    private void bindViews(View view) {
        progressBar = (ProgressBar) findChildView(R.id.id_browser_progressbar);
        webView = (ScrollWebView) findChildView(R.id.id_browser_scroll_webView);
        vipBar = findChildView(R.id.ll_vip_bar);
        vipCloseView = findChildView(R.id.iv_vip_close);
        exportView = findChildView(R.id.ll_export);
        setContentBackground(R.color.white);
    }

    public static ExcelFromFragment newInstance() {
        return new ExcelFromFragment();
    }

    @Override
    protected boolean isAutoTitleEnabled() {
        return false;
    }

    @Override
    public void attachPresenter(ExcelFromPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        // onHiddenChanged is not called when a fragment is first added, so this flag lets the
        // first onResume fire it once by hand.
        pendingShow = true;
        //设置顶部状态栏颜色
        StatusBarUtils.setSystemBarColors(getHostActivity(), getResources().getColor(R.color.color_F5F6F7), getResources().getColor(R.color.white));
        addContentLayout(R.layout.page_excel_form);
        bindViews(view);
        setupShareIcon();
        initWebView();
        bindListeners();
        // Comes last because it calls back into showWebUrl or hideWebView, which need webView
        // bound and configured.
        presenter.loadContent();
    }

    @Override
    protected void onLeftClick() {
        presenter.close();
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * 设置标题
     *
     * @param text 标题文字
     */
    private void setTitle(String text) {
        titleText.setText(text);
    }

    @Override
    public void showWebUrl(String url) {
        if (null != webView) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("source", ReportLabels.pageName(presenter.getFromType()));
            params.put("type", ReportLabels.excelType);
            Analytics.trackEvent("scannerHD_psc_recognize", params);

            // A refresh requested while hidden is carried out here when the page is shown again,
            // and then cleared so it runs only once.
            if (needsRefresh) {
                presenter.loadContent();
                needsRefresh = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingShow) {
            pendingShow = false;
            onHiddenChanged(false);
        }

        // 页面重新展示时再次检测 vip 状态
        presenter.checkVip();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void finishHost() {
        getHostActivity().finish();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showExpireTime(String expireTime) {
        showMessage(expireTime, 3000);
    }

    @Override
    public void showPasswordError(String message) {

    }

    @Override
    public void setPasswordRequired(boolean success) {

    }

    @Override
    public void showShareLinkInfo(CloudShareLinkInfo cloudShareLinkInfo) {

    }

    @Override
    public void showShareUrl(String url) {

    }

    @Override
    public void showLinkCopied(String url) {
        showSuccessToast(url, 3000);
    }

    @Override
    public void onLinkExpired() {

    }

    @Override
    public void onLinkCreated() {

    }

    @Override
    public void onShareDeleted() {

    }

    @Override
    public void onShareClosed() {
        showSuccessToast(getString(R.string.upload_failed), 3000);
    }

    @Override
    public void onShareCancelled() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void setVipBarVisible(boolean visibility) {

        if (null != vipBar) {
            // The flag is inverted: true (a VIP user) hides the bar, and false, which includes a
            // failed VIP lookup, shows it.
            vipBar.setVisibility(visibility?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public void hideWebView() {
        if (null != webView) {
            webView.setVisibility(View.GONE);
        }
    }

    public void setListener(CommonOcrFragment.OcrBackHandler handler) {
        listener = handler;
    }

    @Override
    public boolean onBackPressed() {
        // With a handler, its canHandleBack answer decides; with none, false is returned so the
        // default back behaviour applies.
        if (null != listener) return listener.canHandleBack();

        return false;
    }

    @Override
    public void showLoading5() {
    }

    @Override
    public void hideLoading() {
    }
}
