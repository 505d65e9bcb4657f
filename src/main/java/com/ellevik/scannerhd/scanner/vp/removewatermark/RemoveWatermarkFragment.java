/*
 * Drives the watermark-removal screen: a horizontal RecyclerView of pages, a page counter, an
 * editable title, a progress dialog and a bottom menu with a complete button. The presenter leads
 * the flow. attachPresenter must run before initContent, which builds every view and then calls
 * presenter.start(). The presenter then answers through the WatermarkView methods, supplying pages
 * and the title, reporting progress and signalling the outcome. showAllSelected opens a blocking
 * dialog whose close actions end the screen, while showNotAllSelected reveals the bottom menu.
 * Confirming a rename triggers presenter.exportFile, and EventBus events reload the pages or
 * refresh the title.
 */
package com.ellevik.scannerhd.scanner.vp.removewatermark;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.ViewPagerLayoutManager;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.view.RemoveWatermarkDialog;

import analytics.storage.Analytics;

import app.file.ClickUtils;
import app.file.StatusBarUtils;
import app.file.TextPaintUtil;
import app.watermark2.WatermarkPresenter;
import app.watermark2.WatermarkView;
import app.wrapper.DocumentEntry;
import app.wrapper.EmptyEvent;
import app.editor.filter.PageListAdapter;

import input.EditTextWatcher;

import logging.Logger;

import mvp.Presenter;

import bolts.Continuation;
import bolts.Task;

import java.util.List;

import ui.dialog.RenameDialog;

import org.greenrobot.eventbus.Subscribe;

/**
 * Remove the watermark
 */
public class RemoveWatermarkFragment extends BaseFragment<WatermarkPresenter> implements WatermarkView {

    protected RecyclerView recyclerView;
    /**
     * Null until attachPresenter runs; listeners and view callbacks dereference it without checks,
     * except the EmptyEvent handler.
     */
    private WatermarkPresenter presenter = null;
    private TextView titleView;
    private TextView indexText;
    private PageListAdapter adapter;
    private ViewPagerLayoutManager pagerLayoutManager;
    /**
     * Built in initViews; notifyPageChanged shows it the first time it reports progress, and
     * showSelectionComplete cancels it.
     */
    private RemoveWatermarkDialog progressDialog;
    /**
     * INVISIBLE rather than GONE until showNotAllSelected, so it keeps its layout space.
     */
    private LinearLayout bottomMenu;
    private TextView completeText;
    private ImageView compareIcon;

    private void finishPage() {
        // Every exit that goes through finishView, including back and both dialog close actions,
        // calls BaseActivity.handleFirstLaunch before finishing.
        BaseActivity.handleFirstLaunch(false, getActivity());
        getActivity().finish();
    }

    /**
     * initialization RecyclerAdapter
     */
    private void initAdapter() {
        // The guard means the adapter is created and attached to the RecyclerView at most once.
        if (adapter == null) {
            adapter = new PageListAdapter(getActivity(), 0, recyclerView,
                    pagerLayoutManager);
            adapter.setSupportDelete(false);
            adapter.setPageImgType(3);
            // The compare icon and the pager manager go to the adapter's preview-touch handling;
            // the click callback here only reports analytics.
            adapter.setPreviewTouchListener(compareIcon, pagerLayoutManager,
                    new android.view.View.OnClickListener() {
                        @Override public void onClick(View v) {
                            Analytics.trackEvent("scannerHD_psc_Removewatermark_Compareicon_click",
                                    null);
                        }
                    });

            adapter.setShowCompare(false, 0);
            recyclerView.setAdapter(adapter);
        }
    }

    private void initPresenter() {
        // Runs last in initContent, after every view the presenter's callbacks touch has been
        // created.
        presenter.start();
    }

    /**
     * 初始化
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findChildView(R.id.rv_project_handle_img);
        pagerLayoutManager = new ViewPagerLayoutManager(getActivity(), RecyclerView.HORIZONTAL);
        pagerLayoutManager.setPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener2() {
            @Override public void onPageAttached() {
            }

            @Override public void onPageDetached(boolean isNext, int pos) {
            }

            @Override public void onPageSelected(int position, boolean isBottom) {
                // Passes the zero-based position; updatePageIndex adds one when it displays it.
                updatePageIndex(position, presenter.getPageCount());
            }
        });

        recyclerView.setLayoutManager(pagerLayoutManager);
        initAdapter();
    }

    private void initTitleBar() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_canedit_middler_title, null);
        titleView = view.findViewById(R.id.midTitleTxt);
        titleView.setTextColor(getResources().getColor(R.color.title_text_color));
        TextPaintUtil.setBoldText(titleView);
        View reNameView = view.findViewById(R.id.iv_rename);
        // The title text and the rename icon share one listener, so either opens the rename dialog
        // prefilled with the presenter's current title.
        android.view.View.OnClickListener reNameListener = new android.view.View.OnClickListener() {
            @Override public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                showRenameDialog(presenter.getFileTitle());
            }
        };
        titleView.setOnClickListener(reNameListener);
        reNameView.setOnClickListener(reNameListener);
        setMidContentView(view);
        setMidContentAlignment(Gravity.LEFT);
    }

    private void adjustTitleMargin() {
        // Top offset for the page counter, equal to status-bar height plus title height plus a
        // 10-dip gap, which places it below the title drawn over the content.
        int margin = StatusBarUtils.getStatusBarHeight(getActivity()) + getResources().getDimensionPixelSize(R.dimen.fragment_title_height) + getResources().getDimensionPixelSize(R.dimen.dimen_10_dip);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indexText.getLayoutParams();
        // Only the top margin changes; the left, right and bottom margins are copied from the
        // existing params.
        layoutParams.setMargins(layoutParams.leftMargin, margin,
                layoutParams.rightMargin, layoutParams.bottomMargin);
    }

    private void initViews() {
        initTitleBar();
        indexText = (TextView) findChildView(R.id.tv_index);
        // Stays hidden until the first updatePageIndex call.
        indexText.setVisibility(View.GONE);
        compareIcon = (ImageView) findChildView(R.id.iv_compare);
        progressDialog = new RemoveWatermarkDialog(requireActivity());
        // Back cannot dismiss the progress dialog; only showSelectionComplete closes it.
        progressDialog.setCancelable(false);
        // Must run after the indexText lookup, because it edits that view's layout params.
        adjustTitleMargin();
        // Must come after compareIcon is found, because initAdapter passes compareIcon to the
        // adapter.
        initRecyclerView();
        bottomMenu = (LinearLayout) findChildView(R.id.ll_bottom_menu);
        bottomMenu.setVisibility(View.INVISIBLE);
        completeText = (TextView) findChildView(R.id.tv_complete);
        completeText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(View v) {
                if (ClickUtils.isClickWithin(200)) {
                    return;
                }
                presenter.onFinishClick();
            }
        });
    }

    public static RemoveWatermarkFragment newInstance() {
        return new RemoveWatermarkFragment();
    }

    /**
     * Pop the rename dialog
     */
    private void showRenameDialog(String name) {
        // name must be non-null; the cursor is placed at its end.
        int lengthAfterInput = name.length();
        final RenameDialog renameDialog = new RenameDialog(getActivity()).build()
                .setInputText(name)
                .setSelection(lengthAfterInput)
                .setConfirmText(getResources().getString(R.string.save))
                .setTitle(getString(R.string.rename_ocr_document_name_title))
                .setCanceledOnTouchOutside(false)
                .setMaxLength(40, false);
        renameDialog.setConfirmListener(new RenameDialog.ConfirmListener() {
            @Override public void onConfirm() {
                // Input is locked and the keyboard hidden before the dismiss. The typed text then
                // goes to presenter.exportFile, so confirming the rename is what starts the
                // export.
                renameDialog.lockInput();
                hideKeyboardFromView(renameDialog.getInputView(), getActivity());
                renameDialog.dismiss();
                presenter.exportFile(getActivity(), renameDialog.getInputText());
            }
        });

        renameDialog.setShowListener(new RenameDialog.ShowListener() {
            @Override public void onShow2(DialogInterface dialog, EditText inputView) {
                showKeyboardDelayed(inputView, 20L, getActivity());
            }
        });
        // Hides the keyboard on every dismissal, including after confirm and cancel.
        renameDialog.setDismissListener(new RenameDialog.DismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) {
                hideKeyboardFromView(renameDialog.getInputView(), getContext());
            }
        });

        renameDialog.setCancelListener(new RenameDialog.CancelListener() {
            @Override public void onCancel() {
                renameDialog.dismiss();
            }
        });

        renameDialog.getInputView().addTextChangedListener(new EditTextWatcher(renameDialog.getInputView()));
        renameDialog.show();
    }

    /**
     * Shows the current page number
     */
    @Override public void updatePageIndex(int index, int size) {
        // The counter text is rebuilt on each call from the presenter's page count.
        indexText.setVisibility(View.VISIBLE);
        // index + 1 is evaluated as integer addition before the string join, so index 2 with 5
        // pages shows "3/5", not "21/5".
        indexText.setText(index + 1 + "/" + presenter.getPageCount());
    }

    /**
     * Display the list of documents.
     */
    @Override public void showPages(List<Page> pages) {
        // Pages delivered while the adapter is still null are dropped.
        if (adapter != null) {
            adapter.setPages(pages);
        }
    }

    @Override protected Presenter getPresenter() {
        return presenter;
    }

    @Override public void setFileTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override public void initContent(View contentView, Bundle savedInstanceState) {
        // Both flags are set before addContentLayout and initViews run. adjustTitleMargin offsets
        // the counter for this overlaid title.
        titleOverlay = true;
        fitStatusBar = true;
        addContentLayout(R.layout.layout_remove_watermark);
        initViews();
        // The presenter starts only after every view exists, because its callbacks use indexText,
        // adapter, bottomMenu and progressDialog.
        initPresenter();
    }

    @Override public void showNotAllSelected() {
        bottomMenu.setVisibility(View.VISIBLE);
    }

    @Override public void attachPresenter(WatermarkPresenter removePresenter) {
        presenter = removePresenter;
    }

    @Override public void showSelectionComplete() {
        // Progress is forced to 100 so the bar shows complete, and the dialog is cancelled after a
        // 300 ms bolts delay.
        progressDialog.setProgress(100);
        Task.delay(300L).continueWith(new Continuation<Void, Object>() {
            @Override public Object then(Task<Void> task) {
                progressDialog.cancel();
                return null;
            }
        });
    }

    @Override public void notifyPageChanged(int current, int total) {
        // For example, current 3 of total 4 gives 75. The dialog is shown lazily on the first
        // update.
        int percent = (int) (current * 1.0f / total * 100);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        progressDialog.setProgress(percent);
    }

    @Override public void showPage(Page currentPage) {
        if (adapter != null) {
            // Rebinds every item rather than only the current page.
            adapter.notifyDataSetChanged();
        }
    }

    @Override public Activity getHostActivity() {
        return requireActivity();
    }

    @Override public void finishView() {
        finishPage();
    }

    @Subscribe
    public void onEventMainThread(EmptyEvent event) {
        // Shows the loading state and asks the presenter to reload pages; the null check covers an
        // event arriving before attachPresenter.
        showLoading();
        if (presenter != null) {
            presenter.loadPages();
        }
    }

    @Override public void showAllSelected() {
        Analytics.trackEvent(
                "scannerHD_psc_Removewatermark_UnrecognizWatermark_show", null);

        final Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.dialog_no_watermark);
        View tvClose = dialog.findViewById(R.id.tv_close);
        View ivClose = dialog.findViewById(R.id.iv_close);
        // With back and outside touches both disabled, only the two close views end this dialog,
        // and each also finishes the screen.
        dialog.setCancelable(false);
        // A ColorDrawable of 0 is fully transparent, so only the dialog layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(false);
        tvClose.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                finishView();
            }
        });
        ivClose.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                finishView();
            }
        });
        dialog.show();
    }

    @Override public boolean onBackPressed() {
        // Back always ends the screen through finishView and returns true to report the press as
        // handled.
        finishView();
        return true;
    }

    @Subscribe
    public void onEventMainThread(DocumentEntry event) {
        Logger.debug(logTag, "onEventMainThread:EBRenameProject");
        if (titleView != null) {
            // The title is read again from the presenter, not from the event.
            titleView.setText(presenter.getFileTitle());
        }
    }
}
