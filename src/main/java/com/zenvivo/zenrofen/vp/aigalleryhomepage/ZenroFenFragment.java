/*
 * Builds the animate-gallery screen: a horizontal style carousel with a synced thumbnail strip, a
 * three-column grid of past generations, and a generate button. Styles and uploads go straight to
 * ZenroFenApi. The presenter, set through attachPresenter, is started last. It drives the history
 * list, the generating banner and exports through the ZenroFenView callbacks. Each network
 * callback checks isAdded first, because replies can arrive after the fragment has left its
 * activity.
 */
package com.zenvivo.zenrofen.vp.aigalleryhomepage;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.selectpiclib.PicSelector;
import com.zenvivo.zenrofen.R;
import com.zenvivo.zenrofen.http.entity.ZenroFenHistoryItem;
import com.zenvivo.zenrofen.http.entity.ZenroFenItem;
import com.zenvivo.zenrofen.http.entity.ZenroFenResult;

import ai.history.HistoryAdapter;
import ai.history.SpaceItemDecoration;
import app.file.CollectionUtils;
import app.net.ResultCallback;
import app.zenrofen.ZenroFenApi;
import mvp.Presenter;
import selvafen.GalleryAdapter;
import selvafen.GallerySnapHelper;
import selvafen.ThumbnailAdapter;
import zenrofen.ZenroFenItemActions;
import zenrofen.ZenroFenView;

import java.util.List;

/**
 * The gallery page. The styles and a new generation go to the server from here; the generations,
 * their state and their export go through the presenter.
 */
public class ZenroFenFragment extends BaseFragment<ZenroFenItemActions> implements ZenroFenView {
    /**
     * Set by attachPresenter, and must be in place before initContent, which calls start on it.
     */
    private ZenroFenItemActions presenter;
    private GalleryAdapter galleryAdapter;
    private ThumbnailAdapter thumbnailAdapter;
    private HistoryAdapter historyAdapter;
    /**
     * Kept as a field so the thumbnail click listener can scroll it.
     */
    private RecyclerView galleryList;
    /**
     * The banner shown while a generation runs. It is assigned only in initContent, so
     * showGenerating and hideGenerating must not be called before that.
     */
    private View generatingView;

    public static ZenroFenFragment newInstance() {
        return new ZenroFenFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(ZenroFenItemActions presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        addContentLayout(R.layout.fragment_ai_gallery);
        setLeftIcon(R.drawable.ic_title_bar_back_dark);
        setMidText(R.string.str_ai_gallery);
        initStyles();
        initHistory();
        generatingView = findChildView(R.id.ll_ai_gallery_generating);
        findChildView(R.id.tv_ai_gallery_generate).setOnClickListener(v -> pickPicture());
        // Started last, so that the views and adapters it reports to already exist.
        presenter.start();
    }

    private void initStyles() {
        galleryList = (RecyclerView) findChildView(R.id.rv_ai_gallery);
        galleryList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        galleryAdapter = new GalleryAdapter();
        galleryList.setAdapter(galleryAdapter);
        GallerySnapHelper snapHelper = new GallerySnapHelper();
        snapHelper.attachToRecyclerView(galleryList);

        RecyclerView thumbnailList = (RecyclerView) findChildView(R.id.rv_ai_gallery_thumbnail);
        thumbnailList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        thumbnailAdapter = new ThumbnailAdapter(getContext());
        // The two lists steer each other: a thumbnail tap scrolls the carousel, and a snap in the
        // carousel marks that thumbnail as selected. This relies on both adapters holding the same
        // list in the same order.
        thumbnailAdapter.setListener(position -> galleryList.smoothScrollToPosition(position));
        snapHelper.setListener(position -> thumbnailAdapter.setSelectedPosition(position));
        thumbnailList.setAdapter(thumbnailAdapter);

        ZenroFenApi.fetchPatternList(new ResultCallback<BaseEntity<List<ZenroFenItem>>>(getContext(), false, true) {
            @Override
            public void onSuccess(BaseEntity<List<ZenroFenItem>> entity) {
                super.onSuccess(entity);
                // Skipped when the fragment is detached or the payload is empty, leaving the lists
                // as they were. Both adapters get the same list, so their positions line up.
                if (isAdded() && CollectionUtils.isNotEmpty(entity.getPayload())) {
                    galleryAdapter.replaceItems(entity.getPayload());
                    thumbnailAdapter.replaceItems(entity.getPayload());
                }
            }
        });
    }

    private void initHistory() {
        RecyclerView historyList = (RecyclerView) findChildView(R.id.rv_ai_gallery_history);
        // The grid goes in before the adapter, which spans its date rows over it.
        historyList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        int spacing = getResources().getDimensionPixelOffset(R.dimen.dimen_12_dip);
        historyList.addItemDecoration(new SpaceItemDecoration(spacing, spacing));
        historyAdapter = new HistoryAdapter();
        // Only the tapped item is used; the other listener arguments are ignored.
        historyAdapter.setOnItemClickListener((position, item, imageList, clickPosition) -> showExportChoice(item));
        historyList.setAdapter(historyAdapter);
    }

    private void showExportChoice(ZenroFenHistoryItem item) {
        String[] choices = {getString(R.string.ai_gallery_save_to_album), getString(R.string.ai_gallery_send_to_dropbox)};
        new AlertDialog.Builder(requireActivity()).setItems(choices, (dialog, which) -> {
            // Choice 0 saves to the album; any other index sends to Dropbox.
            if (which == 0) {
                presenter.exportToGallery(item);
            } else {
                presenter.exportToDropbox(item);
            }
        }).show();
    }

    /**
     * A picture chosen in the album starts a generation; the status polling then shows it.
     */
    private void pickPicture() {
        PicSelector.getInstance().startSelect(requireActivity(), (activity, pictures, onFinishCallback) -> {
            // The selector is closed first. Only the first picked picture is used, and an empty
            // pick does nothing.
            onFinishCallback.onFinish();
            if (CollectionUtils.isNotEmpty(pictures)) {
                startGenerate(pictures.get(0).getPath());
            }
        }, 1, 0);
    }

    private void startGenerate(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without loading pixels, so the upload
        // gets the image size cheaply. A file that can't be decoded leaves them at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        ZenroFenApi.uploadImage(path, options.outWidth, options.outHeight, new ResultCallback<BaseEntity<Void>>(getContext(), false, true) {
            @Override
            public void onSuccess(BaseEntity<Void> entity) {
                super.onSuccess(entity);
                if (isAdded()) {
                    // The banner is shown at once; hiding it again is left to the presenter
                    // through hideGenerating.
                    showGenerating();
                }
            }

            @Override
            public void onRequestFinished(BaseEntity<Void> entity) {
                super.onRequestFinished(entity);
                if (isAdded()) {
                    ToastUtils.showShort(R.string.network_err);
                }
            }
        });
    }

    @Override
    public void hideGenerating() {
        generatingView.setVisibility(View.GONE);
    }

    @Override
    public void showGenerating() {
        generatingView.setVisibility(View.VISIBLE);
    }

    @Override
    public Activity getActivity33() {
        // Null once the fragment is detached from its activity.
        return getActivity();
    }

    @Override
    public void showResultList(List<ZenroFenResult> resultList) {
        // Replaces the whole list and redraws everything, so even an unchanged list rebinds every
        // row.
        historyAdapter.setResults(resultList);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void showRecentResults(List<ZenroFenResult> results) {
        // Gets the same handling as a full result list.
        showResultList(results);
    }

    @Override
    public boolean onBackPressed() {
        // Closes the host activity directly and returns true, so the back press counts as handled.
        requireActivity().finish();
        return true;
    }
}
