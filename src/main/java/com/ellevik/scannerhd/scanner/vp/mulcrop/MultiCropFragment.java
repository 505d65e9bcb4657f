/*
 * Shows a project document's pages in a pager of crop previews and switches between a preview mode
 * and a crop mode. The presenter loads the document and calls showDocDetail, which fills
 * CropPreviewAdapter and selects the starting page. In crop mode, swiping is locked and the
 * cancel, detect and confirm buttons act on the adapter's current CropPreviewFragment. The
 * onPreviewReady and onRetakeRequested callbacks return to preview, or close the screen if the
 * document is missing or has fewer than two pages. Back and done both close the screen and report
 * whether any crop corners changed.
 */
package com.ellevik.scannerhd.scanner.vp.mulcrop;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.mulcrop.preview.CropPreviewFragment;

import app.file.ClickUtils;
import app.file.CollectionUtils;

import analytics.labels.AnalysisManager;
import logging.Logger;
import mvp.Presenter;

import java.util.HashMap;

import detail.CornerChangeTracker;
import detail.DocDetailPresenter;
import detail.DocDetailView;

import app.capture.CaptureCallback;

import crop2.CropPreviewAdapter;

/**
 * 项目单文档裁剪页
 */
public class MultiCropFragment extends BaseFragment<DocDetailPresenter>
        implements DocDetailView, CaptureCallback {
    /**
     * Null until showDocDetail succeeds. Every page-count check treats null the same as a one-page
     * document.
     */
    private ProjectDocDetail projectDoc;
    /**
     * Read in readArguments and passed to the adapter in initViewPager. It stays 0 when the
     * fragment has no arguments.
     */
    private int fromTag;
    private ControlScrollViewPager cropViewPager;
    private DocDetailPresenter presenter;
    private TextView indexText;

    private LinearLayout cancelLayout;
    private LinearLayout detectLayout;
    private LinearLayout confirmLayout;
    private LinearLayout previewBottomLayout;
    private LinearLayout cropBottomLayout;

    //标题栏相应逻辑控件
    private RelativeLayout titleLayout;
    private RelativeLayout backLayout;
    private RelativeLayout doneLayout;

    private CropPreviewAdapter cropAdapter;

    TextView detectText;

    /**
     * Preview mode shows the title and index, lets the pager swipe and turns detection off in the
     * adapter. Crop mode hides the title and index, locks swiping so drags go to the page itself,
     * and turns detection on.
     */
    private void setPreviewMode(boolean isPreview) {
        if (isPreview) {
            titleLayout.setVisibility(View.VISIBLE);
            indexText.setVisibility(View.VISIBLE);

            previewBottomLayout.setVisibility(View.VISIBLE);
            cropBottomLayout.setVisibility(View.GONE);
            cropViewPager.setNoScroll(false);
            cropAdapter.setDetectEnabled(false);
        } else {
            titleLayout.setVisibility(View.INVISIBLE);
            indexText.setVisibility(View.GONE);

            previewBottomLayout.setVisibility(View.GONE);
            cropBottomLayout.setVisibility(View.VISIBLE);
            cropViewPager.setNoScroll(true);
            cropAdapter.setDetectEnabled(true);
        }
    }

    private void loadData() {
        if (presenter != null) {
            presenter.loadDocDetail();
        }
    }

    private void setClickListeners() {
        // The three crop buttons share one pattern. A too-fast tap is logged and ignored;
        // otherwise the action goes to the page the adapter reports as current, and nothing
        // happens if there is none.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    Logger.error("onClick:mLlCropConfirm click too fast!");
                    return;
                }

                if (cropAdapter != null) {
                    CropPreviewFragment current = cropAdapter.getCurrentFragment();
                    if (current != null) {
                        current.cancelCrop();
                    }
                }
            }
        });

        detectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    Logger.error("onClick:mLlCropConfirm click too fast!");
                    return;
                }

                if (cropAdapter != null) {
                    CropPreviewFragment current = cropAdapter.getCurrentFragment();
                    if (current != null) {
                        current.toggleDetect();
                    }
                }
            }
        });

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    Logger.error("onClick:mLlCropConfirm click too fast!");
                    return;
                }

                if (cropAdapter != null) {
                    CropPreviewFragment current = cropAdapter.getCurrentFragment();
                    if (current != null) {
                        current.confirmCrop();
                    }
                }
            }
        });

        // Tapping the preview bar switches the current page into crop mode.
        previewBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPreviewMode(false);
            }
        });

        // Back and done behave the same way: they finish the activity, then report the crop
        // outcome.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                reportConfirm();
            }
        });

        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                reportConfirm();
            }
        });
    }

    private void initViews() {
        setTitleBarVisibility(View.GONE);
        indexText = (TextView) findChildView(R.id.multi_index_tv);
        previewBottomLayout = (LinearLayout) findChildView(R.id.preview_bottom_layout);
        cropBottomLayout = (LinearLayout) findChildView(R.id.crop_bottom_layout);

        cancelLayout = (LinearLayout) findChildView(R.id.id_ll_crop_cancel);
        detectLayout = (LinearLayout) findChildView(R.id.id_ll_crop_detect);
        confirmLayout = (LinearLayout) findChildView(R.id.id_ll_crop_confirm);

        titleLayout = (RelativeLayout) findChildView(R.id.title_layout);

        backLayout = (RelativeLayout) findChildView(R.id.crop_leftLayout);
        doneLayout = (RelativeLayout) findChildView(R.id.crop_rightLayout);

        detectText = (TextView) findChildView(R.id.id_tv_crop_detect);
        // Must run before setPreviewMode, which uses the pager and adapter created here.
        initViewPager();
        setPreviewMode(true);
    }

    private void initViewPager() {
        cropViewPager = (ControlScrollViewPager) findChildView(R.id.crop_viewpager);
        cropViewPager.setOffscreenPageLimit(0);
        cropViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateIndex(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter uses the activity's fragment manager and fromTag, so readArguments must have
        // run first.
        cropAdapter = new CropPreviewAdapter(getActivity().getSupportFragmentManager(), fromTag);
        cropAdapter.setCallback(this);
        cropViewPager.setAdapter(cropAdapter);
    }

    /**
     * Reports "change" if CornerChangeTracker recorded any corner edit, and "invariant" otherwise.
     */
    private void reportConfirm() {
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("state",
                CornerChangeTracker.hasChanges() ? "change" : "invariant");
        AnalysisManager.eventActionWithMap("capIDCrop", params);
        CornerChangeTracker.clear();//上报完成后清除记录
    }


    /**
     * Shows a 1-based position over the page count; for example, index 2 of a five-page document
     * reads "3/5". The label is hidden for a missing, empty or single-page document.
     */
    private void updateIndex(int index) {
        if (projectDoc == null || !CollectionUtils.isNotEmpty(projectDoc.getPageList())
                || projectDoc.getPageList().size() == 1) {
            indexText.setVisibility(View.GONE);
        } else {
            indexText.setVisibility(View.VISIBLE);
            indexText.setText((index + 1) + "/" + projectDoc.getPageList().size());
        }
    }

    @Override
    public void onPreviewReady() {
        // A missing, empty or single-page document closes the screen instead of returning to
        // preview mode.
        if (projectDoc == null || !CollectionUtils.isNotEmpty(projectDoc.getPageList())
                || projectDoc.getPageList().size() == 1) {
            getActivity().finish();
        } else {
            setPreviewMode(true);
        }
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    protected void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            Logger.debug("getBundleExtra bundle is null>error!");
            return;
        }
        fromTag = bundle.getInt("from_tag");
    }

    @Override
    public void setFlashEnabled(boolean enabled) {
        // The flash flag from the capture callback drives the state of the detect button.
        updateDetectButton(enabled);
    }

    @Override
    public void showDocDetail(boolean isSuccess, int pageIndex, boolean isPreview,
                              ProjectDocDetail projectDetail) {
        // A failed load closes the screen.
        if (!isSuccess) {
            Logger.debug("MultiCropFragment initDataComplete fail");
            getActivity().finish();
        } else {
            projectDoc = projectDetail;
            updateIndex(pageIndex);
            // The flag is inverted here, so an isPreview of true opens crop mode and false opens
            // preview mode.
            setPreviewMode(!isPreview);
            // The pages are handed to the adapter before pageIndex is selected, so that index
            // falls within the page list.
            cropAdapter.addPages(projectDetail.getPageList());
            cropViewPager.setCurrentItem(pageIndex);
            cropAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initContent(final View contentLayout, Bundle savedInstanceState) {
        // The order matters. fromTag must be read before the pager's adapter is built, the views
        // must exist before loadData can lead to showDocDetail, and the listeners attach to views
        // found in initViews.
        addContentLayout(R.layout.layout_multi_crop);

        readArguments();
        initViews();
        loadData();
        setClickListeners();
    }

    @Override
    public void attachPresenter(DocDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRetakeRequested() {
        // Follows the same rule as onPreviewReady: a missing, empty or single-page document closes
        // the screen, and otherwise preview mode resumes.
        if (projectDoc == null || !CollectionUtils.isNotEmpty(projectDoc.getPageList())
                || projectDoc.getPageList().size() == 1) {
            getActivity().finish();
        } else {
            setPreviewMode(true);
        }
    }


    public void updateDetectButton(boolean enabled) {

        // When enabled, the button shows the reset icon and label; when disabled, it shows the
        // detect icon and label.
        if (enabled) {
            Drawable cropResetIcon = getResources().getDrawable(R.drawable.ic_crop_reset);
            // setCompoundDrawables draws using the drawable's current bounds, so they are set to
            // its intrinsic size first, or the icon would not appear.
            cropResetIcon.setBounds(0, 0, cropResetIcon.getIntrinsicWidth(), cropResetIcon
                    .getIntrinsicHeight());
            detectText.setCompoundDrawables(null, cropResetIcon, null, null);

            detectText.setText(this.getResources().getString(R.string.crop_reset));
        } else {
            Drawable cropDetectIcon = getResources().getDrawable(R.drawable.ic_crop_detect);
            cropDetectIcon.setBounds(0, 0, cropDetectIcon.getIntrinsicWidth(), cropDetectIcon
                    .getIntrinsicHeight());
            detectText.setCompoundDrawables(null, cropDetectIcon, null, null);

            detectText.setText(this.getResources().getString(R.string.crop_detect));
        }

    }

}
