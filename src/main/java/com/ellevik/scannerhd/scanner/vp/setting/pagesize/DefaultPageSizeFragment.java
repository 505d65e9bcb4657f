/*
 * Shows the list of page sizes for choosing a default and acts as the view for a
 * PageSizePresenter. initContent builds the title bar and RecyclerView, then starts the presenter
 * if one is attached. showPageSizes creates the adapter on its first call and checks the entry
 * whose sort order equals pageMode. Each tapped entry is passed to presenter.saveDefaultPageSize.
 */
package com.ellevik.scannerhd.scanner.vp.setting.pagesize;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pagesize.PageSizePresenter;
import pagesize.PageSizeView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.RecyclerViewNoBugLinearLayoutManager;
import com.ellevik.scannerhd.core.view.ListDividerDecoration;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.PageEntry;

import java.util.List;
import mvp.Presenter;

public class DefaultPageSizeFragment extends BaseFragment<PageSizePresenter> implements PageSizeView {
    /**
     * Null until attachPresenter is called; startPresenter and the tap handler check for this and
     * do nothing without it.
     */
    private PageSizePresenter presenter;

    private RecyclerView recyclerView;
    private PageSizeAdapter adapter;

    private void addDivider() {
        ListDividerDecoration divider = new ListDividerDecoration(
                getActivity(), LinearLayoutManager.VERTICAL, getResources().getDimensionPixelOffset(R.dimen.dimen_20_dip), getResources().getColor(R.color.white_f2f2f2));
        recyclerView.addItemDecoration(divider);
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(PageSizePresenter ocrLanguagePresenter) {
        presenter = ocrLanguagePresenter;
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        // The RecyclerView must exist before start, because showPageSizes sets the adapter on it.
        initView();
        startPresenter();
    }

    private void startPresenter() {
        if (presenter != null) {
            presenter.start();
        }
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findChildView(R.id.recyclerview);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        RecyclerView.LayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAnimation(null);
        recyclerView.setItemAnimator(null);
        addDivider();
    }

    private void initView() {
        setMidText(R.string.default_page_size);
        addContentLayout(R.layout.page_default_page_size);
        initRecyclerView();
    }

    public static DefaultPageSizeFragment newInstance() {
        return new DefaultPageSizeFragment();
    }

    @Override
    public void showPageSizes(List<PageEntry> pageSizes, int pageMode) {
        // Later calls skip this block, so neither a new pageSizes list nor pageMode reaches the
        // adapter, which keeps its own copy from the first call; they only redraw the rows it
        // already holds.
        if (adapter == null) {
            adapter = new PageSizeAdapter(getActivity(), pageSizes);
            recyclerView.setAdapter(adapter);
            // pageMode is matched against each entry's sort order, not used as a row index; no
            // refresh is needed here because notifyDataSetChanged follows below.
            adapter.setSelectedIndex(pageMode, false);
            adapter.setOnSizeSelectedListener(new PageSizeAdapter.OnSizeSelectedListener() {
                @Override
                public void onSizeSelected(PageEntry entry, int position) {
                    if (presenter != null) {
                        // The adapter has already moved the check mark before this runs, so the
                        // save happens after the list shows the new choice.
                        presenter.saveDefaultPageSize(entry);
                    }
                }
            });
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();

        getHostActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
