/*
 * Shows the saved signatures in a swipeable list, with an empty-state text when there are none. On
 * setup it builds the views and asks the presenter to query signatures. Results arrive in
 * showSignatures, which toggles the empty view and rebinds the adapter. Row taps go to
 * presenter.selectSignature. Delete taps open a confirm dialog that calls
 * presenter.removeSignature, and the presenter's deleteSignature callback then removes the row. A
 * SignatureWrapper event, such as the one posted after a new signature is saved, triggers a fresh
 * query.
 */
package com.ellevik.scannerhd.scanner.vp.signature.list;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.RecyclerViewNoBugLinearLayoutManager;
import com.ellevik.scannerhd.core.view.ListDividerDecoration;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.vp.signature.add.AddSignatureActivity;

import app.file.CollectionUtils;

import java.util.List;

import signaturelist.SignatureListPresenter;
import signaturelist.SignatureListView;

import ui.dialog.CommonDialog;
import app.signature2.SignatureWrapper;
import logging.Logger;
import mvp.Presenter;

import org.greenrobot.eventbus.Subscribe;

public class SignatureListFragment extends BaseFragment<SignatureListPresenter> implements SignatureListView {

    private SignatureListPresenter presenter;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SignatureAdapter adapter;
    /**
     * Built once and reused; only its positive button is replaced each time it is shown.
     */
    private CommonDialog deleteDialog;

    private void configureDecoration() {
        ListDividerDecoration decor = new ListDividerDecoration(getActivity(), 1,
                getResources().getDimensionPixelOffset(R.dimen.dimen_20_dip), getResources().getColor(R.color.white_f7f7f7));
        decor.setShowLastDivider(false);
        recyclerView.addItemDecoration(decor);
    }

    /**
     * Does nothing until a presenter is attached, so a query made before attachPresenter is
     * dropped.
     */
    private void refreshList() {
        if (presenter != null) {
            presenter.querySignatures();
        }
    }

    private void loadSignatures() {
        refreshList();
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findChildView(R.id.recycler_view);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Declares that adapter changes do not alter the RecyclerView's own size, so inserts and
        // removals need not relayout the view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAnimation(null);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Row insert and remove animations each last 300 ms, which covers the removal animated
        // through SignatureAdapter.removeItem.
        itemAnimator.setAddDuration(300L);
        itemAnimator.setRemoveDuration(300L);
        recyclerView.setItemAnimator(itemAnimator);
        configureDecoration();
    }

    private void initViews() {
        // 顶部控件
        setMidText(R.string.signature);
        setLeftText(R.string.close);
        setRightTextRes(R.string.prehander_continue_add);

        // recycler view init
        addContentLayout(R.layout.page_signature_list);
        setupRecyclerView();

        // empty view
        emptyView = (TextView) findChildView(R.id.tv_empty);
    }

    public static SignatureListFragment newInstance() {
        return new SignatureListFragment();
    }

    /**
     * 绑定列表数据
     */
    private void bindAdapter(List<Signature> signatures) {
        // The adapter is created and given its listener only on the first result; later results
        // reuse it and just replace the data.
        if (adapter == null) {
            adapter = new SignatureAdapter(getActivity());
            adapter.setListener(new SignatureAdapter.OnSignatureActionListener() {
                @Override
                public void onItemClick(Signature signature, int position) {
                    Logger.debug("onClickItem position=" + position);
                    presenter.selectSignature(signature, position);
                }

                @Override
                public void onItemDelete(Signature signature, int position) {
                    // show delete dialog
                    showDeleteDialog(position);
                }

                @Override
                public void onEmpty() {
                    // show empty view
                    updateEmptyState(null);
                }
            });
            recyclerView.setAdapter(adapter);
        }
        adapter.setSignatures(signatures);
        // setSignatures does not notify, so this full refresh is what makes the new data appear.
        adapter.notifyDataSetChanged();
    }

    private void showDeleteDialog(final int position) {
        if (deleteDialog == null) {
            deleteDialog = new CommonDialog(getActivity())
                    .build()
                    .setTitle(getString(R.string.hint))
                    .setMessage(getString(R.string.delete_signature))
                    .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteDialog.dismiss();

                        }
                    });
        }
        // Set on every call so the delete action uses the position of the row just tapped, not the
        // position from the first time the dialog was built.
        deleteDialog.setPositiveButtonWhite(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null) {
                    presenter.removeSignature(position);
                }
            }
        });
        deleteDialog.show();
    }

    private void updateEmptyState(List<Signature> signatureList) {
        // Null and empty lists both count as empty; onEmpty passes null to reach this branch.
        if (!CollectionUtils.isNotEmpty(signatureList)) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLeftClick() {
        getActivity().finish();
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // Opens the add screen; when it saves, the SignatureWrapper event refreshes this list.
        AddSignatureActivity.start(getActivity());
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void deleteSignature(int position) {
        if (adapter != null) {
            adapter.removeItem(position);
        }
    }

    @Override
    public void attachPresenter(SignatureListPresenter p) {
        presenter = p;
    }

    @Override
    public void initContent(View contentView, Bundle savedInstanceState) {
        initViews();
        // The query comes after initViews because showSignatures uses the empty view and
        // RecyclerView that initViews creates.
        loadSignatures();
    }

    @Override
    public void showSignatures(List<Signature> signatures) {
        // Visibility is set before binding, so with an empty list the adapter is still bound and
        // cleared while hidden.
        updateEmptyState(signatures);
        bindAdapter(signatures);
    }

    /**
     * Any SignatureWrapper event leads to a full re-query rather than an insert of the one
     * signature it carries.
     */
    @Subscribe
    public void onEventMainThread(SignatureWrapper signatureWrapper) {
        refreshList();
    }

    @Override
    public void closePage() {
        // getActivity() returns null once the fragment is detached; the catch turns that case into
        // a printed stack trace instead of a crash.
        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
