/*
 * Shows one folder level of a move-target picker and lists folders, which can be selected, for the
 * documents held in AldeNo. The title shows the folder name, a jump-to-root icon once three or
 * more levels are open, and a new-folder button until six are open. "Move here" navigates to
 * AldeNo's move id. Cancel, a finished move or a root jump is broadcast over EventBus, and each
 * open level finishes unless a StringListBox contains its folder id. Arguments must be set through
 * putArguments before initContent runs.
 */
package com.ellevik.scannerhd.scanner.vp.projects.moveproject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.vp.projects.baseproject.BaseListFragment;

import app.file.CollectionUtils;

import app.projects.presenter.BaseView;

import app.wrapper.StringHolder;
import app.wrapper.StringListBox;

import analytics.labels.AnalysisManager;

import logging.Logger;

import aldeno.AldeNo;
import aldeno.AldeNoPresenter;
import aldeno.AldeNoView;
import events.EBFolderClosed;

import mvp.Presenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择移动的目标文件夹，并执行移动逻辑
 */
public class MoveToFolderFragment extends BaseListFragment<AldeNoView> implements AldeNoPresenter {
    /**
     * Set by attachPresenter; getPresenter and createPresenter both return it.
     */
    private AldeNoView movePresenter;
    private int fromType;
    private String folderName;

    private void initViews() {
        initAddButton();
        setAddButtonVisible(false);
        String title = folderName;
        this.setMidCharSequence(TextUtils.isEmpty(title) ? getString(R.string.select_folder) : title);
        // At depth 3 or more, the extra icon lets the user jump straight to the root.
        if (AldeNo.getInstance().getCount() >= 3) {
            setLeftRightIcon(R.drawable.ic_back_to_top);
        }
        // mExtraInfo holds the folder id from readArguments, so the root level "0" hides the left
        // button.
        if ("0".equals(mExtraInfo)) {
            setLeftVisibility(View.GONE);
        }
        setRightIcon(R.drawable.icon_new_folder);
        // At depth 6 or more the new-folder button is hidden; at 5 it still shows.
        if (AldeNo.getInstance().getCount() >= 6) {
            setRightVisibility(View.GONE);
        } else {
            setRightVisibility(View.VISIBLE);
        }
        mSelectMultipleContainer.setVisibility(View.VISIBLE);
        setEmptyText(getString(R.string.move_project_no_file_tips));
    }

    /**
     * Must run before initViews, which reads folderName and mExtraInfo. Without arguments, all
     * three fields keep their current values.
     */
    private void readArguments() {
        Bundle extras = getArguments();
        if (extras == null) {
            Logger.debug("getBundleExtra bundle is null>error!");
            return;
        }
        // Stored in mExtraInfo, which getFolderId returns and the StringListBox handler compares.
        mExtraInfo = extras.getString("folderid");
        folderName = extras.getString("foldername");
        // getInt gives 0 if the key is absent.
        fromType = extras.getInt("key_from_type");
    }

    public static MoveToFolderFragment newInstance() {
        MoveToFolderFragment fragment = new MoveToFolderFragment();

        return fragment;
    }

    /**
     * readArguments reads back these same three keys, with the folder id stored under folderid.
     */
    public static void putArguments(Fragment fragment, String sessionKey, String folderName, int fromType) {
        if (fragment == null) {
            Logger.debug("setArguments fragment is null>error!");
            return;
        }
        Bundle args = new Bundle();
        args.putString("folderid", sessionKey);
        args.putString("foldername", folderName);
        args.putInt("key_from_type", fromType);
        fragment.setArguments(args);
    }

    @Override
    protected Presenter getPresenter() {
        return this.movePresenter;
    }

    @Override
    public void attachPresenter(AldeNoView presenter) {
        this.movePresenter = presenter;
    }

    @Override
    protected boolean canSelectFolders() {
        return true;
    }

    @Override
    public void initContent(View container, Bundle savedInstanceState) {
        super.initContent(container, savedInstanceState);
        readArguments();
        initViews();
        mAdapter.setClickable(true);
    }

    @Override
    protected void onRightClick() {
        // The right button creates a folder instead of running the base class's right-click
        // action.
        createFolder();
    }

    @Override
    protected boolean isItemActionEnabled() {
        return false;
    }

    @Override
    protected boolean isMoveMode() {
        return true;
    }

    @Override
    protected void enterMultiSelectMode() {
    }

    @Override
    protected View getBottomBarView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_move_main_bottom, null);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A StringHolder with null content is the cancel signal, and every page subscribed
                // to it finishes.
                EventBus.getDefault().post(new StringHolder(null));
            }
        });
        view.findViewById(R.id.tv_move_here).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targets the move id held in AldeNo, not this page's folder id.
                navigateToFolder(AldeNo.getInstance().getMoveId());
            }
        });
        return view;
    }

    @Override
    protected int getStatusGapVisibility() {
        return View.GONE;
    }

    @Override
    protected View getCustomTitleView() {
        return null;
    }

    @Override
    protected List<ScannerDocumentPojo> getMoveDocuments() {
        // The documents to move come from AldeNo, shared by all levels, not from this page's
        // arguments.
        return AldeNo.getInstance().getDocuments();
    }

    @Override
    protected String getFolderId() {
        return mExtraInfo;
    }

    @Override
    protected boolean supportsSorting() {
        return false;
    }

    @Override
    protected BaseView createPresenter() {
        return this.movePresenter;
    }

    @Override
    protected void onLeftClick() {
        getActivity().finish();
    }

    @Override
    protected void onLeftRightClick() {
        super.onLeftRightClick();
        // A list holding only the root id "0": each page whose folder is not in it finishes, so
        // the root page stays open and every deeper level closes.
        List<String> idList = new ArrayList<>();
        idList.add("0");
        EventBus.getDefault().post(new StringListBox(idList));
        AnalysisManager.eventAction("listHome");
    }

    @Subscribe
    public void onEventMainThread(StringHolder holder) {
        getActivity().finish();
    }

    @Subscribe
    public void onEventMainThread(EBFolderClosed event) {
        // A finished move closes every open move page.
        getActivity().finish();
    }

    @Subscribe
    public void onEventMainThread(StringListBox box) {
        List<String> ids = box.getItems();
        // After a root jump ids is ["0"], so the page for "0" returns here and the others finish;
        // an empty or null list finishes every page.
        if (CollectionUtils.isNotEmpty(ids) && ids.contains(mExtraInfo)) {
            // 列表中包含当前文件夹时保留本页
            return;
        }
        getActivity().finish();
    }
}
