/*
 * Fragment for the page sort screen. initContent adds the layout, reads from_tag, builds the
 * two-column draggable grid and the bottom buttons, and then loads the pages. Pages come from a
 * clone of the presenter's ProjectDocDetail. After every move or delete, the adapter's list is
 * written back into that clone, so the edits are recorded apart from the detail the presenter
 * returned. The right button sends the clone's page list to the presenter: success finishes the
 * activity and failure shows a message. The left button finishes the activity without saving.
 */
package com.ellevik.scannerhd.scanner.vp.sort;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.util.Preconditions;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import decoration.GridSpacingDecoration;
import ui.dialog.CommonDialog;
import drag.ItemDragCallback;
import logging.Logger;
import mvp.Presenter;

import java.util.List;

public class SortFragment extends BaseFragment<SortPresenter> implements SortView {

    private RecyclerView recyclerView;
    private ImageView rightButton;
    private ImageView leftButton;
    private PageSortAdapter adapter;
    private ProjectDocDetail projectDocDetail;
    /**
     * Stays -1 until readArguments runs; the presenter resolves a detail only for 0 or 1.
     */
    private int fromTag = -1;
    private SortPresenter presenter;

    private void initBottomButtons() {
        leftButton = (ImageView) findChildView(R.id.tv_bottom_left);
        rightButton = (ImageView) findChildView(R.id.tv_bottom_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onSaveFailed(String msg) {
        showLoading();
        showMessage(getString(R.string.sort_page_saveing_failer), 3000);
    }

    /**
     * 刷新页面布局
     */
    private void refreshPages() {
        // Null for an unknown tag, which leaves the grid empty.
        ProjectDocDetail detail = presenter.getProjectDocDetail(fromTag);
        if (detail == null) {
            return;
        }
        // Moves and deletes are recorded on this clone rather than on the detail the presenter
        // returned.
        projectDocDetail = detail.clone();
        if (projectDocDetail != null && adapter != null) {
            // setPages also takes the snapshot used for serial numbers, so it must run before any
            // drag.
            adapter.setPages(projectDocDetail.getPageList());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 页面排序
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findChildView(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        // Two columns, matching the column count passed to the spacing decoration below.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The dimension in pixels is truncated to an int.
        int spacePx = (int) getResources().getDimension(R.dimen.dimen_30_dip);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(500L);
        animator.setRemoveDuration(500L);
        recyclerView.setItemAnimator(animator);
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, spacePx, false));
        adapter = new PageSortAdapter(getContext());
        recyclerView.setAdapter(adapter);
        ItemDragCallback callback = new ItemDragCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.setOnOrderChangedListener(new PageSortAdapter.OnOrderChangedListener() {
            @Override
            public void onOrderChanged(List<Page> newPageList) {
                if (projectDocDetail == null || adapter == null) {
                    return;
                }
                // The passed list and adapter.getPages are the same object, so the clone ends up
                // sharing the adapter's live list.
                projectDocDetail.setPageList(adapter.getPages());
            }
        });
        adapter.setOnPageDeleteListener(new PageSortAdapter.OnPageDeleteListener() {
            @Override
            public void onPageDelete(Page page, int position) {
                if (projectDocDetail == null) {
                    return;
                }
                if (adapter != null) {
                    // The adapter removes the page and animates the removal before the clone takes
                    // its updated list.
                    adapter.deletePage(page.getPageId());
                }
                projectDocDetail.setPageList(adapter.getPages());
            }

            @Override
            public void onLastPageDeleteAttempt(Page page, int position) {
                // Only a notice is shown; the page stays in the list.
                new CommonDialog(getContext()).build().setTitle(getString(R.string.hint))
                        .setMessage(getString(R.string.delete_last_page_tip))
                        .setPositiveButton(getString(R.string.confirm), R.color.white, null).show();
            }
        });
    }

    private void initView() {
        setMidText(R.string.page_sort);
        setLeftIcon(0);
        initRecyclerView();
        initBottomButtons();
    }

    public static SortFragment newInstance() {
        return new SortFragment();
    }

    /**
     * 保存用户的页面编辑操作
     */
    private void savePages() {
        // Only a missing detail is rejected; an empty page list is still sent.
        if (projectDocDetail == null) {
            Logger.debug("saveOpterate mProjectDocDetail or mProjectDocDetail.getPageList() is null");
            return;
        }
        // The saving notice is shown before the list is handed to the presenter.
        showErrorMessage(getString(R.string.sort_page_saveing_tips));
        presenter.savePages(getContext(), projectDocDetail.getPageList());
    }

    /**
     * Replaces any existing arguments with a bundle that holds only from_tag.
     */
    public static void setFromTagArgs(Fragment fragment, int fromTag) {
        if (fragment == null) {
            Logger.debug("setArguments fragment is null>error!");
            return;
        }
        Bundle args = new Bundle();
        args.putInt("from_tag", fromTag);
        fragment.setArguments(args);
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void onSaveSucceeded() {
        showLoading();
        // The host activity closes after a successful save.
        getActivity().finish();
    }

    protected void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            Logger.debug("getBundleExtra bundle is null>error!");
            return;
        }
        // Bundle.getInt returns 0 for a missing key, which would select the pre-edit handler.
        fromTag = bundle.getInt("from_tag");
    }

    @Override
    protected String createPageTag() {
        return "reOrder";
    }

    @Override
    public void attachPresenter(SortPresenter presenter) {
        // Glide's checkNotNull throws on a null presenter instead of storing it.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void initContent(View rootView, Bundle savedInstanceState) {
        // The order matters: the layout must exist before views are looked up, and refreshPages
        // needs the adapter built by initView.
        addContentLayout(R.layout.page_muli_sort);
        readArguments();
        initView();
        refreshPages();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_bottom_right) {
            savePages();
        } else if (id == R.id.tv_bottom_left) {
            // Leaves without saving, so the edits recorded on the clone are dropped.
            getActivity().finish();
        }
    }

}
