/*
 * Shows the equity items as a horizontal, page-at-a-time RecyclerView with an "n/9" counter. The
 * presenter set through attachPresenter supplies the starting index and the item list. initContent
 * inflates the layout, then initViews sets the title bar, writes the counter and builds the list,
 * so attachPresenter must run before initContent. After the first write from the presenter, the
 * counter changes only through the page-selected callback.
 */
package com.ellevik.scannerhd.core.vp.equitydetail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.ViewPagerLayoutManager;

import app.equity.EquityDetailAdapter;
import app.equity.EquityDetailContract;
import app.equity.EquityDetailView;
import mvp.Presenter;

public class EquityDetailFragment extends BaseFragment<EquityDetailContract> implements EquityDetailView {
    private EquityDetailContract presenter;
    private TextView indexText;
    private RecyclerView recyclerView;

    // Shows the current page out of the nine equity pages
    private void updateIndex() {
        // Adds one to turn the zero-based type into a page number, so type 2 shows "3/9".
        indexText.setText(presenter.getEquityType() + 1 + "/9");
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findChildView(R.id.recycler_view);
        ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(getContext(), RecyclerView.HORIZONTAL);
        // Starts on the page that matches the presenter's equity type instead of the first page.
        layoutManager.scrollToPosition(presenter.getEquityType());
        layoutManager.setPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener2() {
            @Override
            public void onPageDetached(boolean isBottom, int position) {

            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // Keeps the counter in step with swipes, so position 0 shows "1/9".
                indexText.setText(position + 1 + "/9");
            }

            @Override
            public void onPageAttached() {

            }
        });
        recyclerView.setLayoutManager(layoutManager);
        EquityDetailAdapter adapter = new EquityDetailAdapter(presenter.getEquityItems());
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        indexText = (TextView) findChildView(R.id.tv_index);
        setLeftIcon(R.drawable.ic_title_bar_back_dark);
        setMidText(R.string.str_vip_detail);
        updateIndex();
        setupRecyclerView();
    }

    public static EquityDetailFragment newInstance() {
        return new EquityDetailFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(EquityDetailContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        addContentLayout(R.layout.fragment_equity_detail);
        initViews();
    }

    @Override
    public Context getContext2() {
        // requireActivity throws IllegalStateException when the fragment is not attached.
        return requireActivity();
    }

    @Override
    public boolean onBackPressed() {
        // Finishes the host activity and returns true so the back press counts as handled.
        requireActivity().finish();
        return true;
    }
}
