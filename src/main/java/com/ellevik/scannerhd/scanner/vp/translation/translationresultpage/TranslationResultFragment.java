/*
 * Shows translated scan pages in a paged RecyclerView and relays user actions to a
 * TranslationPresenterApi, which calls back through the TranslationView and CloudShareView
 * methods. initContent lays out the views and wires the title-bar language selector, the function
 * bar and the page list, then starts the presenter. The presenter field must therefore already be
 * set by attachPresenter. Selecting a page updates the presenter's current index and translates
 * that page, and changing a language retranslates all pages. Progress callbacks drive a loading
 * overlay on the window's decor view, and EventBus subscribers trigger saves, retries and
 * single-item refreshes.
 */
package com.ellevik.scannerhd.scanner.vp.translation.translationresultpage;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.filter.PageListAdapter;

import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.ViewPagerLayoutManager;
import com.ellevik.scannerhd.core.view.load.AdvanceFilterLoadingView;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.view.LangSelectorTab;
import com.ellevik.scannerhd.scanner.view.LinkShareDialog;
import com.ellevik.scannerhd.scanner.vp.batchcrop.BatchCropActivity;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;

import app.file.ClickUtils;
import app.file.ClipboardUtils;
import app.file.CollectionUtils;
import app.file.StatusBarUtils;

import share.CloudShareView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.dialog.CommonDialog;
import ui.dialog.Toaster;

import event.ProjectSavedEvent;
import events.ShareLinkUpdatedEvent;
import app.wrapper.CloseCapturePageEvent;
import app.wrapper.EmptyEvent;
import app.wrapper.PageModeBox;

import translate.TranslationPresenterApi;
import translate.TranslationView;

import analytics.AnalyticsManager;
import analytics.storage.Analytics;
import logging.Logger;
import mvp.Presenter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TranslationResultFragment extends BaseFragment<TranslationPresenterApi> implements TranslationView, CloudShareView {
    /**
     * Set only by attachPresenter; most handlers dereference it without a null check.
     */
    private TranslationPresenterApi presenter;
    private RecyclerView recyclerView;
    private LangSelectorTab langSelector;
    /**
     * Shared with the adapter, which receives it in initPageAdapter.
     */
    private ViewPagerLayoutManager layoutManager;
    private PageListAdapter adapter;
    /**
     * Created lazily on the first progress callback and then reused; it is hidden with GONE and
     * never removed by this class.
     */
    private AdvanceFilterLoadingView loadingView;
    private View cropRotateView;
    private View copyView;
    private View compareView;
    private View nextLayout;
    private ImageView nextButton;
    private TextView pageIndexView;
    /**
     * Built on the first back alert and reused for every later one.
     */
    private CommonDialog exitDialog;

    /**
     * Wraps the link in the link_copy_content format, with the link as the first argument and the
     * app name as the second. Null or empty text copies nothing.
     */
    private void copyLink(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String linkInfo = String.format(getString(R.string.link_copy_content), text, getString(R.string.app_name));
        ClipboardUtils.copyText(getActivity(), linkInfo);
    }

    /**
     * Does nothing when the fragment has no host activity, for example after it has been detached.
     */
    private void closePage() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.finish();
    }

    /**
     * The null guard makes the adapter a one-time creation, so repeated calls keep the same
     * instance. It needs recyclerView and layoutManager to be set already, which is why
     * initRecycler calls this last. Of the action callbacks, only the preview click does anything,
     * and it only logs an analytics event.
     */
    private void initPageAdapter() {
        if (adapter == null) {
            adapter = new PageListAdapter(getActivity(), presenter.getEntryType(), recyclerView, layoutManager);
            adapter.setShowCompare(true, 0);
            adapter.setActionListener(new PageListAdapter.PageActionListener() {
                @Override
                public void onAiFilterClick(int position) {

                }

                @Override
                public void onDeleteClick(int position) {

                }

                @Override
                public void onPreviewClick(int position) {
                    Analytics.trackEvent("scannerHD_psc_translateResult_picArea_compare", null);
                }

                @Override
                public void onClick(View v) {

                }
            });
            recyclerView.setAdapter(adapter);
            adapter.setPageImgType(1);
        }
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }


    /**
     * Always reports the back press as consumed. A fast repeat click is swallowed; otherwise the
     * presenter's onBack decides what happens.
     */
    @Override
    public boolean onBackPressed() {
        if (ClickUtils.isFastClick()) {
            return true;
        }
        presenter.onBack();
        return true;
    }

    @Override
    public void showError() {
        showLoading();
        showMessage(getString(R.string.sort_page_saveing_failer), 3000);
    }

    @Override
    public void showExitDialog() {
        showBackAlert();
    }

    @Override
    public String getSourceLang() {
        return langSelector.getOriginLangCode();

    }

    /**
     * Shows a 1-based position only when the presenter reports done and more than one page. For
     * example, index 2 of 5 pages shows "3/5". INVISIBLE rather than GONE keeps the view's space
     * in the layout.
     */
    @Override
    public void updateIndexText() {
        if (presenter.isDone() && presenter.hasMultiplePages()) {
            pageIndexView.setVisibility(View.VISIBLE);
            String text = String.valueOf(presenter.getCurrentPageIndex() + 1) + "/" + String.valueOf(presenter.getPageCount());
            pageIndexView.setText(text);
        } else {
            pageIndexView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getTargetLang() {
        return langSelector.getDistLangCode();
    }

    @Override
    public void showToast(String msg) {
        showToast2(msg);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * ShareLinkUpdatedEvent is posted whether or not the upload succeeded; only the toast depends
     * on the flag.
     */
    @Override
    public void setPasswordRequired(boolean success) {
        if (success) {
            showSuccessToast(getString(R.string.upload_success), 3000);
        }

        EventBus.getDefault().post(new ShareLinkUpdatedEvent());
    }

    @Override
    public void showShareLinkInfo(CloudShareLinkInfo shareLinkInfo) {
        showShareDialog(shareLinkInfo);
        EventBus.getDefault().post(new ShareLinkUpdatedEvent());
    }

    @Override
    public void onRefresh() {
        showMessage(getString(R.string.share_wechat_fail), 3000);
    }

    @Override
    public void onShareDeleted() {
        showSuccessToast(getString(R.string.save_image_tip_success), 3000);
    }

    @Override
    public void onShareCancelled() {
        showLoading();
    }

    @Override
    public void onShareClosed() {
        showMessage(getString(R.string.upload_failed), 3000);
    }

    @Override
    public void onLinkCreated() {
        showMessage(getString(R.string.drive_over_size), 3000);
    }

    /**
     * Opens the completion editor for the saved document's identifier and folder, passing 12 and 7
     * as given. It then finishes this page and broadcasts ProjectSavedEvent and
     * CloseCapturePageEvent. A null detail or a missing context returns before anything is closed.
     */
    @Override
    public void showDocument(ProjectDocDetail projectDocDetail) {
        if (projectDocDetail == null) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        CompleteActivity.startEdit(getContext(), projectDocDetail.getIdentifier(), 12, 7, projectDocDetail.getFolderIdStr());
        closePage();
        EventBus.getDefault().post(new ProjectSavedEvent());
        EventBus.getDefault().post(new CloseCapturePageEvent());
    }

    @Override
    public void attachPresenter(TranslationPresenterApi presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLinkCopied(String link) {
        showSuccessToast(link, 3000);
    }

    @Override
    public void showExpireTime(String expireTime) {
        showMessage(expireTime, 3000);
    }

    @Override
    public void showShareUrl(String shareUrl) {
        showMessage(getString(R.string.link_create_fail), 3000);
    }

    @Override
    public void onLinkExpired() {
        showMessage(getString(R.string.save_image_tip_fail), 3000);
    }

    @Override
    public void hideLoading() {
        showMessage(getString(R.string.upload_failed), 3000);
    }

    @Override
    public void finishPage() {
        if (getHostActivity() != null) {
            getHostActivity().finish();
        }
    }

    /**
     * Returns this fragment, which implements CloudShareView itself.
     */
    @Override
    public CloudShareView getShareHelper() {
        return this;
    }

    /**
     * The right title icon is the share icon set in initTitleBar. The base handler runs first,
     * then a fast repeat click is ignored before the presenter is asked to share.
     */
    @Override
    protected void onRightClick() {
        super.onRightClick();
        if (ClickUtils.isFastClick()) {
            return;
        }
        presenter.onShare();
    }

    /**
     * Puts the link and its expiry into the dialog text, then copies the formatted link to the
     * clipboard through copyLink before the dialog even shows. The dialog's copy button replaces
     * that clipboard text with the bare link, and its share button hands the link to the
     * presenter. The listeners capture shareLinkInfo, which works because the parameter is never
     * reassigned.
     */
    private void showShareDialog(CloudShareLinkInfo shareLinkInfo) {
        if (shareLinkInfo == null) {
            return;
        }
        String content = String.format(getString(R.string.link_share_dialog_link), shareLinkInfo.getShare_link(), shareLinkInfo.getShare_expire_in());
        final LinkShareDialog dialog = new LinkShareDialog(getActivity()).buildDialog().setCanceledOnTouchOutside(true).setCancelable(true);
        dialog.setLinkText(content);
        dialog.setShareActionListener(new LinkShareDialog.ShareActionListener() {
            @Override
            public void onCopyLink() {
                Logger.log("onCopyLink");
                dialog.dismiss();
                ClipboardUtils.copyText(getActivity(), shareLinkInfo.getShare_link());
                Toaster.showResource(R.string.copy_already);
            }

            @Override
            public void onShare() {
                dialog.dismiss();
                presenter.shareLink(getContext(), shareLinkInfo.getShare_link());
            }
        });
        copyLink(shareLinkInfo.getShare_link());
        dialog.show();
    }

    public static TranslationResultFragment newInstance() {
        return new TranslationResultFragment();
    }

    /**
     * The layout flags are set before addContentLayout. Views and the adapter are bound before
     * startPresenter so that presenter callbacks such as setPages, which uses adapter without a
     * null check, find them in place.
     */
    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        titleOverlay = true;
        fitStatusBar = true;
        addContentLayout(R.layout.fragment_translation_result);
        initViews(view);
        startPresenter();
    }

    private void initViews(View view) {
        View contentRoot = view.findViewById(R.id.content_root);
        // The cast requires content_root to sit inside a FrameLayout; otherwise a
        // ClassCastException is thrown. The top margin adds the status bar height, the title bar
        // height and a 10 dip gap.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentRoot.getLayoutParams();
        // Place the content below the status bar and the title bar
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(getActivity())
                + getResources().getDimensionPixelSize(R.dimen.fragment_title_height)
                + getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);
        contentRoot.setLayoutParams(layoutParams);
        // initTitleBar creates langSelector, which getSourceLang and getTargetLang read without a
        // null check.
        initTitleBar();
        bindFuncBar(view);
        pageIndexView = view.findViewById(R.id.multi_index_tv);
        initRecycler(view);
    }

    private void startPresenter() {
        presenter.start();
    }

    private void initRecycler(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_translation);
        layoutManager = new ViewPagerLayoutManager(getActivity(), 0);
        layoutManager.setPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener2() {
            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // The index is stored before updateIndexText, which reads getCurrentPageIndex, so
                // the label shows the newly selected position.
                presenter.setCurrentIndex(position);
                updateIndexText();
                presenter.translateCurrent();
            }

            @Override
            public void onPageDetached(boolean isNext, int position) {

            }

            @Override
            public void onPageAttached() {

            }
        });
        recyclerView.setLayoutManager(layoutManager);
        initPageAdapter();
    }

    private void initTitleBar() {
        setTitleBarVisibility(View.VISIBLE);
        setLeftIcon(R.drawable.ic_title_bar_back_dark);
        setRightIcon(R.drawable.icon_share_dark);
        langSelector = new LangSelectorTab(getHostActivity(), 1);
        langSelector.setFromType(12);
        langSelector.setOnLanguageChangeListener(new LangSelectorTab.LanguageChangeListener() {
            // A change to either language retranslates every page, not just the current one.
            @Override
            public void onLanguageChanged(String originCode, String distCode) {
                Logger.debug(logTag, " onLanguageChange: ");
                presenter.translateAll();
            }
        });
        setMidContentView(langSelector);
    }

    /**
     * Resumes pending work in a fixed order: save everything if the presenter is mid-save, then
     * restart translation, then retry pending items.
     */
    @Subscribe
    public void onEventMainThread(EmptyEvent event) {
        if (presenter.isSaving()) {
            presenter.saveAll();
        }
        presenter.startTranslate();
        presenter.retryPending();
    }

    @Subscribe
    public void onEventMainThread(PageModeBox pageModeBox) {
        if (pageModeBox == null) {
            return;
        }
        // Mode-three pages are queued with the presenter before the page null check below.
        if (pageModeBox.isModeThree()) {
            presenter.addPendingPage(pageModeBox.getPage());
        }
        Page page = pageModeBox.getPage();
        if (page == null) {
            return;
        }
        // An index of -1 means the presenter does not hold this page, so nothing is redrawn.
        int index = presenter.indexOfPage(page);
        if (adapter != null && index != -1) {
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.trackPageView();
    }

    /**
     * The argument is compared with 1 rather than used as a position. A value of 1 refreshes only
     * the current page, while any other value, such as 0 or 2, redraws the whole list.
     */
    @Override
    public void onItemFailed(int index) {
        if (adapter != null) {
            if (index == 1) {
                adapter.notifyItemChanged(presenter.getCurrentPageIndex());
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Crop, copy and compare ignore fast repeat clicks and log the same analytics event, with type
     * crop, copy or compare. The next button calls onSubmit with no debounce and no tracking.
     */
    private void bindFuncBar(View view) {
        cropRotateView = view.findViewById(R.id.ll_crop_rotate);
        copyView = view.findViewById(R.id.ll_copy_translation);
        compareView = view.findViewById(R.id.ll_original_check);
        nextLayout = view.findViewById(R.id.ll_next);
        nextButton = (ImageView) view.findViewById(R.id.btn_next);
        cropRotateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Passes from type 12 together with the presenter's total count, mode, current
                // index and project id.
                BatchCropActivity.start(getContext(), 12, presenter.getTotalCount(), presenter.getMode(), presenter.getCurrentPageIndex(), presenter.getProjectId());
                Map<String, Object> params = new HashMap<>(1);
                params.put("type", "crop");
                Analytics.trackEvent("scannerHD_psc_translateResult_funcBar_translateFuncBar", params);
            }
        });
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                presenter.copyText();
                Map<String, Object> params = new HashMap<>(1);
                params.put("type", "copy");
                Analytics.trackEvent("scannerHD_psc_translateResult_funcBar_translateFuncBar", params);
            }
        });
        compareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Compare additionally requires a host activity.
                if (getHostActivity() == null) {
                    return;
                }
                presenter.openCompare();
                Map<String, Object> params = new HashMap<>(1);
                params.put("type", "compare");
                Analytics.trackEvent("scannerHD_psc_translateResult_funcBar_translateFuncBar", params);
            }
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSubmit();
            }
        });

    }

    @Override
    public void saveLanguageCodes(String sourceCode, String targetCode) {
        // Calls that arrive before initTitleBar has created the selector are dropped.
        if (langSelector != null) {
            langSelector.setOriginLangCode(sourceCode);
            langSelector.setDistLangCode(targetCode);
        }
    }

    @Override
    public void setPages(List<Page> pageList) {
        // A null or empty list leaves the adapter's current pages untouched.
        if (CollectionUtils.isNotEmpty(pageList)) {
            adapter.setPages(pageList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showPasswordError(String text) {

    }

    @Override
    public void updateProgressText(String text) {
        // Only changes the prompt of a loading indicator that is already showing; it never opens
        // one.
        if (isLoadingShowing()) {
            setLoadingPrompt(text);
        }
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        // Routes through onBackPressed, so the left icon gets the same fast-click guard and
        // presenter back handling as the system back key.
        onBackPressed();
    }

    @Override
    public void setTranslated(boolean hasTranslationSuccess) {
        Resources res = getResources();
        // The next button's icon reflects whether any translation has succeeded.
        int resId = hasTranslationSuccess ? R.drawable.ic_check_btn : R.drawable.ic_page_edit_check;
        Drawable drawable = ResourcesCompat.getDrawable(res, resId, null);
        nextButton.setImageDrawable(drawable);
    }

    private void showBackAlert() {
        if (exitDialog == null) {
            // Drop tracks the exit, passes result -1 to the presenter, broadcasts
            // CloseCapturePageEvent and finishes the activity. Edit again only dismisses the
            // dialog and logs aExitPre with type "1".
            exitDialog = new CommonDialog(getActivity()).build()
                    .setTitle(getString(R.string.str_edit_click_back_alert_tip))
                    .setNegativeButton(getString(R.string.drop), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.trackExit();
                            presenter.handleResult(-1, getContext());
                            EventBus.getDefault().post(new CloseCapturePageEvent());
                            closePage();
                        }
                    }).setPositiveButtonWhite(getString(R.string.edit_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitDialog.dismiss();
                            Map<String, String> m = new HashMap<>(4);
                            m.put("type", "1");
                            AnalyticsManager.getInstance().logEvent("aExitPre", m);
                        }
                    });
        }
        exitDialog.show();
    }

    /**
     * Branches on progress against max. Below max, it opens or updates the overlay, showing plain
     * "translating" for a single page or a formatted progress/max text otherwise, for example 2
     * and 5. At or above max with max 1, it hides the overlay at once and ends translation without
     * a toast. In every other case, it shows the final count, then hides the overlay after a delay
     * and reports the outcome.
     */
    @Override
    public void onProgressUpdate(int progress, final int max) {
        Activity context = getHostActivity();
        if (context == null) {
            return;
        }
        if (loadingView == null) {
            loadingView = new AdvanceFilterLoadingView(context);
            // Registered only once, because the overlay is reused across translation runs.
            loadingView.setOnCancel(new Runnable() {
                @Override
                public void run() {
                    presenter.cancelTranslation();
                }
            });
            // Attaching to the decor view makes the overlay cover the whole window, including the
            // title bar.
            ViewGroup group = (ViewGroup) context.getWindow().getDecorView();
            group.addView(loadingView);
        }
        if (progress < max) {
            String text;
            if (max == 1) {
                text = getResources().getString(R.string.translating);
            } else {
                text = getResources().getString(R.string.translating_format, progress, max);
            }
            if (!loadingView.isLoading()) {
                loadingView.showLoading(text, false);
            } else {
                loadingView.setPrompt(text);
            }
        } else if (max == 1) {
            loadingView.setVisibility(View.GONE);
            presenter.cancelTranslate();
        } else {
            String text = getResources().getString(R.string.translating_format, progress, max);
            loadingView.setPrompt(text);
            // Keep the final progress visible briefly before showing the result
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    // With max 0, for example progress 0 of 0, the delayed step still hides the
                    // overlay and ends translation but shows no toast.
                    if (max != 0) {
                        String prompt;
                        // For example, with max 5 and 5 successes, translate_success is shown;
                        // with 4 successes, the partial message is formatted with the success
                        // count and the fail count.
                        if (presenter.getSuccessCount() == max) {
                            prompt = getString(R.string.translate_success);
                        } else {
                            prompt = getString(R.string.advance_filter_part_success, presenter.getSuccessCount(), presenter.getFailCount());
                        }
                        showToast2(prompt);
                    }
                    // Both calls run after the toast is chosen, so the success and fail counts are
                    // read before any reset.
                    presenter.cancelTranslate();
                    presenter.resetTranslation();
                }
            }, 300L);
        }
    }
}
