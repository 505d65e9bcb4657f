/*
 * Hosts the OCR language list screen and acts as the view for an OcrLanguagePresenter. initContent
 * builds the title bar, the content layout and the RecyclerView, then starts the presenter.
 * showLanguages fills the list and creates the adapter on its first call. Row taps go back to the
 * presenter through onLanguageSelected, and onLanguageChanged moves the check mark. The right
 * title-bar button, shown by showRecognizeButton, calls onRecognizeClicked, and onOcrFinished
 * closes the host activity.
 */
package com.ellevik.scannerhd.scanner.vp.setting.language;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ocr.OcrLanguagePresenter;
import app.ocr.OcrLanguageView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.RecyclerViewNoBugLinearLayoutManager;
import com.ellevik.scannerhd.core.view.ListDividerDecoration;
import com.ellevik.scannerhd.scanner.R;

import java.util.List;
import model.item.ItemBase;
import model.item.ItemDetail;
import mvp.Presenter;

/**
 * 设置 OCR Fragment
 */

public class OcrLanguageFragment extends BaseFragment<OcrLanguagePresenter> implements OcrLanguageView {
    /**
     * Set only through attachPresenter; start is called on it without a null check, so it must be
     * attached before initContent runs.
     */
    private OcrLanguagePresenter mPresenter;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private LanguageAdapter mAdapter;

    private void addDivider() {
        ListDividerDecoration divider = new ListDividerDecoration(
                getActivity(), LinearLayoutManager.VERTICAL, getResources().getDimensionPixelOffset(R.dimen.dimen_1_dip), getResources().getColor(R.color.gray_6));
        divider.setDividerInset(getResources().getDimensionPixelOffset(R.dimen.dimen_30_dip));
        mRecyclerView.addItemDecoration(divider);
    }

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected String createPageTag() {
        // The same "ocrLanguage" string is used as the analytics view name in
        // OcrLanguageSettingActivity.onResume.
        return "ocrLanguage";
    }

    @Override
    public void attachPresenter(OcrLanguagePresenter ocrLanguagePresenter) {
        mPresenter = ocrLanguagePresenter;
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        // The view must be built first: updateLanguages uses mRecyclerView, so a list arriving
        // before initView would hit a null field.
        initView();
        startPresenter();
    }

    private void startPresenter() {
        mPresenter.start();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showLanguages(String curLanguage, List<ItemBase> items) {
        updateLanguages(curLanguage, items);
    }

    @Override
    public void onLanguageChanged(String newLanguage) {
        // Only the check mark moves; the items already in the adapter stay the same. This needs
        // showLanguages to have run first, because mAdapter is created there.
        mAdapter.setSelectedLanguage(newLanguage);
        mAdapter.notifyDataSetChanged();
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findChildView(R.id.rv_setting_language);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLayoutManager = new RecyclerViewNoBugLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAnimation(null);
        mRecyclerView.setItemAnimator(null);
        addDivider();
    }

    private void initView() {
        setMidText(R.string.ocr_language_title);
        addContentLayout(R.layout.page_setting_ocr_language);
        initRecyclerView();
    }

    public static OcrLanguageFragment newInstance() {
        return new OcrLanguageFragment();
    }

    private void updateLanguages(String curLanguage, List<ItemBase> items) {
        // The adapter and its click wiring are made once; later calls reuse it and only swap in
        // the new list and selection.
        if (mAdapter == null) {
            mAdapter = new LanguageAdapter(getActivity());
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new LanguageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, ItemDetail item, int position) {
                    // The fragment does not change the selection itself; that is left to the
                    // presenter, which can report back through onLanguageChanged.
                    mPresenter.onLanguageSelected(item);
                }
            });
        }

        mAdapter.updateData(curLanguage, items);
    }

    @Override
    public void showRecognizeButton() {
        setRightVisibility(View.VISIBLE);
        setRightTextRes(R.string.ocr_language_recognise);
    }

    @Override
    protected void onLeftClick() {
        // getActivity returns null once the fragment is detached, so finish would throw; the
        // exception is caught and only logged.
        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRightClick() {
        mPresenter.onRecognizeClicked();
    }

    @Override
    public void onOcrFinished() {
        try {
            // The same guarded close as onLeftClick, reached through getHostActivity.
            getHostActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
