/*
 * Lists the projects in one folder under a custom title bar and bottom operation bar, and switches
 * between browsing and multi-select. Folder name and id come from fragment arguments. Tapping the
 * title opens a rename dialog whose result goes to the RenameContract presenter. A rename of this
 * folder updates the title. enterSelection and exitSelection set mListMode after the base
 * edit-mode calls, then the bars are redrawn. EventBus events finish the screen, end selection
 * after a move, reload the list now or on the next resume, and keep the selection count and labels
 * current.
 */
package com.ellevik.scannerhd.scanner.vp.projects.folderproject;

import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.vp.projects.baseproject.BaseListFragment;

import app.file.ClickUtils;
import app.file.TextPaintUtil;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import ui.dialog.RenameDialog;

import app.wrapper.ProjectHomeEvent;
import app.wrapper.SelectionChangedEvent;
import app.wrapper.StringHolder;
import app.wrapper.TaggedFlags;

import app.rename.RenameContract;
import app.rename.RenameView;
import app.rename.FolderMemory;

import app.pagination.PageModel;
import app.projects.presenter.BaseView;
import analytics.labels.AnalysisManager;
import logging.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * List screen for one folder. mListMode 0 is browsing and mListMode 1 is multi-select, and most
 * handlers branch on it.
 */
public class FolderProjectFragment extends
        BaseListFragment<RenameContract> implements RenameView {


    /**
     * These title views exist only after the first getCustomTitleView in browsing mode. Until then
     * they are null, which is why setTitle checks for null.
     */
    private EmojiconTextView titleText;
    private RelativeLayout backButton;
    private RelativeLayout homeButton;

    /**
     * Holds the most recently shown rename dialog. It is dismissed on confirm and read by the
     * dismiss listener to hide the keyboard.
     */
    private RenameDialog shownRenameDialog = null;

    /**
     * Set by a checked TaggedFlags event and consumed by onResume, so the reload happens once when
     * the screen is next resumed.
     */
    private boolean pendingReload;
    /**
     * Set through attachPresenter and returned by createPresenter. Renames and list reloads both
     * go through it.
     */
    private RenameContract renamePresenter;
    private String folderName;

    @Override
    protected View getBottomBarView() {

        // Each call inflates a fresh bar into mOperationBar and initializes it again, replacing
        // any earlier instance.
        mOperationBar = LayoutInflater.from(getContext()).inflate(R.layout.view_project_bottom, null) ;

        initOperationBar();

        return mOperationBar;
    }

    public static FolderProjectFragment newInstance() {
        return new FolderProjectFragment();
    }

    /**
     * A null fragment is logged and skipped. The keys must match those read in readArguments.
     */
    public static void setFolderArguments(Fragment fragment, String folderId,
                                          String folderName) {
        if (fragment == null) {
            Logger.debug("setArguments fragment is null>error!");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("folderid", folderId);
        bundle.putString("foldername", folderName);
        fragment.setArguments(bundle);
    }

    // ------------------------------------public methods
    // -------------------------------------

    @Subscribe
    public void onEventMainThread(ProjectHomeEvent projectHomeEvent) {
        // Any ProjectHomeEvent finishes the host activity, including the one this screen's own
        // home button posts.
        getActivity().finish();
    }

    // ------------------------------------internal methods
    // -------------------------------------
    private void readArguments() {
        // Without arguments, folderName and mExtraInfo keep their previous values, and the rename
        // dialog then refuses to open for an empty name.
        BaseBundle bundle = getArguments();
        if (bundle == null) {
            Logger.debug("getBundleExtra bundle is null>error!");
            return;
        }
        folderName = bundle.getString("foldername");
        // The folder id is kept in mExtraInfo, which getFolderId returns and onFolderRenamed
        // compares against.
        mExtraInfo = bundle.getString("folderid");
    }

    private void initViews() {

    }

    @Override
    public void initContent(View parentView, Bundle savedInstanceState) {
        // Arguments are read before super.initContent so folderName and mExtraInfo are already set
        // for anything it calls.
        readArguments();
        super.initContent(parentView, savedInstanceState);
        initViews();
        initAddButton() ;
        setAddButtonVisible(true);
    }

    private void bindClickListeners() {

        // Repeat taps within 500 ms are ignored. While browsing, back closes the screen. In
        // selection mode it runs the same toggle as onRightClick.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isClickWithin(500)) {
                    return;
                }
                if (mListMode == 0) {
                    getActivity().finish();
                } else {
                    if (hasPendingChanges()) {
                        selectAll();
                        setSelectAllIcon();
                    } else {
                        unselectAll();
                        setUnselectAllIcon();
                    }
                }
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rename dialog opens only when the title shows non-blank text.
                if (titleText.getText().toString().trim().length() > 0) {
                    showRenameDialog();
                }
            }
        });

        // Posts the event that finishes the host activity. The button itself is hidden when the
        // title view is built.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ProjectHomeEvent());
                AnalysisManager.eventAction("listHome");
            }
        });

    }

    private void showRenameDialog() {
        AnalysisManager.eventAction("listReFolder");
        // An empty folder name stops the rename. The dialog is prefilled with the name, the cursor
        // goes at its end, and input is capped at 40 characters.
        if (TextUtils.isEmpty(folderName)) {
            Logger.error("showRenameFileDialog:mFolderName is null>error!");
            return;
        }

        final RenameDialog renameDialog = new RenameDialog(getActivity())
                .build()
                .setInputText(folderName)
                .setSelection(folderName.length())
                .setConfirmText(
                        getResources().getString(R.string.save))
                .setTitle(
                        getString(R.string.rename_ocr_document_name_title))
                .setCanceledOnTouchOutside(false)
                .setMaxLength(40, false);

        renameDialog.setConfirmListener(new
                RenameDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Input is locked and the keyboard hidden before dismissing. The presenter
                        // is then asked to rename the current folder id to the typed text.
                        renameDialog.lockInput();
                        hideKeyboardFromView(renameDialog.getInputView(), getActivity());
                        dismissRenameDialog();
                        renamePresenter.rename(getFolderId(),
                                renameDialog.getInputText());
                    }
                });

        renameDialog.setShowListener(new RenameDialog.ShowListener() {
            @Override
            public void onShow2(DialogInterface dialog,
                                EditText inputView) {
                // The keyboard is requested for the input view on a delay of 20 after the dialog
                // is shown.
                showKeyboardDelayed(inputView, 20,
                        getActivity());
            }
        });

        renameDialog.setDismissListener(new RenameDialog.DismissListener() {

            @Override
            public void onDismiss(DialogInterface dlg) {
                // hide the soft keyboard when the dialog goes away
                hideKeyboardFromView(shownRenameDialog.getInputView(), getContext());
            }
        });

        renameDialog.setCancelListener(new RenameDialog.CancelListener() {
            @Override
            public void onCancel() {
                renameDialog.dismiss();
            }

        });
        renameDialog.show();

        shownRenameDialog = renameDialog;
    }

    /**
     * Used after enterSelection. It redraws both bars, shows the selection labels, and hides the
     * add button for as long as selection lasts.
     */
    private void enterSelectionMode() {

        initTitleBar();
        initOperationBar();
        refreshSelectionTitle();

        setAddButtonVisible(false);


    }

    /**
     * hasPendingChanges picks the unselect or select label. The count is getSelectedCount as text,
     * so three selected items fill the format with "3".
     */
    private void refreshSelectionTitle() {
        setRightTextRes(hasPendingChanges() ? R.string.document_muliple_unselect : R.string.document_muliple_select);
        setMidCharSequence(getResources().getString(R.string.document_muliple_select_count, getSelectedCount() + ""));
        setTitle(folderName);
        setLeftText(R.string.cancel);
    }

    /**
     * Same redraw as enterSelectionMode but leaves the add button alone. exitSelection has already
     * made it visible again.
     */
    private void updateSelectionBar() {
        initTitleBar();
        initOperationBar();
        refreshSelectionTitle();
    }

    @Override
    protected boolean isItemActionEnabled() {
        return true;
    }

    @Override
    protected int getStatusGapVisibility() {
        return View.GONE;
    }

    @Override
    protected View getCustomTitleView() {

        // The custom title exists only while browsing, and selection mode returns null. The view
        // is built once and cached in mTopView, so listeners are bound only on that first build.
        if (mListMode == 0) {
            if (mTopView == null) {
                mTopView = LayoutInflater.from(getContext()).inflate(R.layout.view_folder_project_list_title, null);
                titleText = (EmojiconTextView) mTopView.findViewById(R.id.midTitleTxt);
                TextPaintUtil.setBoldText(titleText);
                backButton = (RelativeLayout) mTopView.findViewById(R.id.rl_back);
                homeButton = (android.widget.RelativeLayout) mTopView.findViewById(R.id.rl_home);
                setTitle(folderName);

                bindClickListeners();

                // The returned count is not used.
                FolderMemory.getInstance().getCount();
                homeButton.setVisibility(View.GONE);
            }
            // The standard title bar stays hidden while the custom title view is in use.
            setTitleBarVisibility(View.GONE);
            return mTopView;
        }
        return null;
    }

    private void setTitle(String name) {
        if (titleText != null) {
            titleText.setText(name);
        }

    }

    @Override
    protected boolean canSelectFolders() {
        return true;
    }

    @Override
    protected boolean supportsSorting() {
        return true;
    }

    @Override
    public void onFolderRenamed(String dir, String newDir,
                            PageModel<BaseScannerPojo, String> folderInfo) {
        super.onFolderRenamed(dir, newDir, folderInfo) ;
        // Only a rename of this folder updates the title. An empty mExtraInfo never matches.
        if (!TextUtils.isEmpty(mExtraInfo) && mExtraInfo
                .equals(dir)) {
            folderName = newDir;
            setTitle(newDir);
        }
    }



    /**
     * Returns to browsing: leaves base edit mode, hides the multi-select bar, and shows the add
     * button again.
     */
    public void exitSelection() {
        exitEditModel();
        // Set after exitEditMode, so mListMode still reads 1 while that call runs.
        mListMode = 0;
        setMultiSelectBarVisible(false) ;
        setAddButtonVisible(true);
    }

    /**
     * Delegates to clearSelection.
     */
    public void selectAll() {
        clearSelection();
    }

    /**
     * Delegates to resetAdapter.
     */
    public void unselectAll() {
        resetAdapter();
    }

    private void dismissRenameDialog() {
        if (shownRenameDialog != null) {
            shownRenameDialog.dismiss();
        }
    }

    @Override
    protected boolean hasOperationBar() {
        return true;
    }

    /**
     * withScroll is passed through to the base edit mode. A long press passes false and the mode
     * toggle passes true.
     */
    public void enterSelection(boolean withScroll) {
        enterEditModel(withScroll);
        // Set after enterEditMode, so mListMode still reads 0 while that call runs.
        mListMode = 1;
        setMultiSelectBarVisible(true) ;
        updateOperationBar();
    }

    private void setUnselectAllIcon() {
        setRightTextRes(R.string.document_muliple_unselect);
    }

    private void setSelectAllIcon() {
        setRightTextRes(R.string.document_muliple_select);
    }

    @Override
    protected boolean shouldObserveNetwork() {
        return true;
    }

    //-------------------------------------operation bar ----------------------

    @Override
    public void attachPresenter(RenameContract presenter) {
        renamePresenter = presenter;
    }

    @Override
    protected void enterMultiSelectMode() {
        // Toggles on mListMode. Entering uses enterSelectionMode for the bars, and leaving uses
        // updateSelectionBar.
        if (mListMode == 0) {
            enterSelection(true);
            enterSelectionMode();
        } else {
            exitSelection();
            updateSelectionBar();
        }
    }

    @Override
    protected void onEnterEditByLongPress() {
        enterSelection(false);
        enterSelectionMode();
    }

    @Override
    protected void onRightClick() {

        // Taps within 500 ms of the previous one are ignored, as with the back button.
        if (ClickUtils.isClickWithin(500)) {
            return;
        }

        // When hasPendingChanges is true, it calls selectAll and shows the select label. Otherwise
        // it calls unselectAll and shows the unselect label.
        if (hasPendingChanges()) {
            selectAll();
            setSelectAllIcon();
        } else {
            unselectAll();
            setUnselectAllIcon();
        }

    }

    @Override
    protected void onLeftClick() {

        if (ClickUtils.isClickWithin(500)) {
            return;
        }

        exitSelection();
        updateSelectionBar();

    }

    @Override
    public void moveIcon(String desDirId) {

    }

    @Override
    public boolean onBackPressed() {

        // Always reports the press as handled. In selection mode it only leaves selection, and
        // while browsing it finishes the host activity.
        if (mListMode == 1) {
            exitSelection();
            updateSelectionBar();
        } else {
            getActivity().finish();
        }

        return true;
    }

    @Override
    protected void onDeleteFinished() {

        // A finished delete always drops back to browsing with refreshed bars.
        exitSelection();
        updateSelectionBar();

    }

    @Override
    protected void onListStateChanged(boolean success, boolean resetMode) {
        // leave edit mode when asked to while selecting
        if (resetMode && mListMode == 1) {
            exitSelection();
        }
        updateSelectionBar();
        setMultiSelectEnabled(success);
    }

    @Override
    public boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected String getFolderId() {
        // The folder id read from arguments, used for renames and for matching reload events.
        return mExtraInfo;
    }

    @Override
    protected BaseView createPresenter() {
        return renamePresenter;
    }

    @Subscribe
    public void onEventMainThread(final StringHolder result) {
        // Any StringHolder event ends selection. The success toast appears only when it carries a
        // non-null value.
        exitSelection();
        updateSelectionBar();
        if (result.getValue() != null) {
            showResultToast(getString(R.string.move_documents_success), true);
        }

    }


    @Subscribe
    public void onEventMainThread(TaggedFlags event) {

        // A checked event defers a reload to the next onResume without looking at the name. An
        // unchecked event reloads now only when its name equals this folder id, so name "a"
        // reloads folder "a" and is ignored elsewhere.
        if (event.isChecked()) {
            pendingReload = true;
            return;
        }

        if (TextUtils.equals(getFolderId(), event.getName())) {
            renamePresenter.loadProjects(getActivity(), true, mSortType);
        }
    }

    @Subscribe
    public void onEventMainThread(SelectionChangedEvent event) {
        boolean isAllSelected = event.isAllSelected();

        // Silent events leave the select label alone. The count and operation bar are refreshed
        // either way.
        if (!event.isSilent()) {
            if (isAllSelected) {
                setUnselectAllIcon();
            } else {
                setSelectAllIcon();
            }
        }
        setMidCharSequence(getResources().getString(R.string.document_muliple_select_count, getSelectedCount() + "")) ;
        updateOperationBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingReload) {
            // The flag is cleared before reloading, so each deferral causes one reload.
            pendingReload = false;
            renamePresenter.loadProjects(getActivity(), true, mSortType);
        }
    }

}
