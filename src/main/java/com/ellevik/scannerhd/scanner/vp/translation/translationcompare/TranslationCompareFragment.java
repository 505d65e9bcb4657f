/*
 * Shows a page's original and translated text with copy buttons, a collapsible horizontal strip of
 * page thumbnails and a translation progress overlay. initContent inflates the layout, binds views
 * and listeners, builds the height animators and the strip, and then calls presenter.start. The
 * presenter answers through showOriginalText, showTranslationText and showPages. Picking a
 * thumbnail asks the presenter to translate that page. Progress comes back through
 * showLoadingProgress, which adds the overlay to the window once and hides it when the run ends.
 * attachPresenter must run before initContent.
 */
package com.ellevik.scannerhd.scanner.vp.translation.translationcompare;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.RecyclerViewNoBugLinearLayoutManager;
import com.ellevik.scannerhd.core.view.load.AdvanceFilterLoadingView;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;

import app.file.ClickUtils;

import app.list.PageStripAdapter;

import logging.Logger;

import mvp.Presenter;

import ui.spacing.SpacingItemDecoration;

import java.util.List;

public class TranslationCompareFragment
    extends BaseFragment<TranslationComparePresenter> implements TranslationCompareView {

  private final static String TAG = "TranslationCompareFragment";
  private TranslationComparePresenter presenter;

  // 原文、译文显示框
  private TextView originalText, translationText;
  // 复制原文，译文相关组件
  private View copyOriginalButton, copyTranslationButton, imageSelectorContainer, dragHandle;
  private ImageView dragIcon;
  private RecyclerView imageSelectorList;
  private AdvanceFilterLoadingView loadingView;
  /**
   * Both animate the selector container's height between 0 and one dimension, in opposite
   * directions; see initAnimators.
   */
  private ValueAnimator expandAnimator, collapseAnimator;

  private PageStripAdapter imageSelectorAdapter;

  /**
   * Must run after initClickListeners has bound imageSelectorContainer; if the container is still
   * null, the listeners hold null and every height update is skipped.
   */
  private void initAnimators() {
    int start = 0;
    int end = getResources().getDimensionPixelOffset(R.dimen.dimen_150_dip);
    // If the dimension resolves to 300px, expandAnimator drives the height from 300 to 0 and
    // collapseAnimator drives it from 0 to 300.
    expandAnimator = ValueAnimator.ofInt(end, start);
    expandAnimator.addUpdateListener(new HeightAnimatorListener(imageSelectorContainer));
    collapseAnimator = ValueAnimator.ofInt(start, end);
    collapseAnimator.addUpdateListener(new HeightAnimatorListener(imageSelectorContainer));
  }

  /**
   * Besides wiring clicks, this binds the text, copy, drag and container views, so initAnimators
   * and the show methods depend on it having run.
   */
  private void initClickListeners() {
    copyOriginalButton = findChildView(R.id.ll_copy_original_text);
    copyTranslationButton = findChildView(R.id.ll_copy_translation_txt);
    originalText = findChildView(R.id.tv_original_text);
    translationText = findChildView(R.id.tv_translation_txt);
    dragIcon = findChildView(R.id.iv_drag);
    dragHandle = findChildView(R.id.ll_drag);
    imageSelectorContainer = findChildView(R.id.fl_img_selector);
    copyOriginalButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Rapid repeat taps are dropped, so one press copies once and shows one toast.
            if (ClickUtils.isFastClick()) {
              return;
            }
            presenter.copyOriginalText();
          }
        });
    copyTranslationButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (ClickUtils.isFastClick()) {
              return;
            }
            presenter.copyTranslationText();
          }
        });

    dragHandle.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Taps within 300 ms of the last one are ignored. That matches ValueAnimator's default
            // duration, so a new animation never starts over one that is still running.
            if (ClickUtils.isClickWithin(300)) {
              return;
            }
            // The icon's rotation holds the toggle state: at 0 it runs expandAnimator and turns to
            // 180; any other value runs collapseAnimator and turns back to 0.
            float rotation = dragIcon.getRotation();
            if (rotation == 0) {
              expandAnimator.start();
            } else {
              collapseAnimator.start();
            }
            dragIcon.setRotation(rotation == 0 ? 180 : 0);
          }
        });
  }

  private void startLoading() {
    presenter.start();
  }

  /**
   * Only the list, its horizontal layout and its 15dip spacing are set here; showPages attaches
   * the adapter later.
   */
  private void initImageSelector() {
    imageSelectorList = findChildView(R.id.rv_img_selector);

    LinearLayoutManager imageSelectorListLayoutManager =
        new RecyclerViewNoBugLinearLayoutManager(getContext());
    imageSelectorListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

    imageSelectorList.addItemDecoration(
        new SpacingItemDecoration(
            getResources().getDimensionPixelOffset(R.dimen.dimen_15_dip), 0));

    imageSelectorList.setLayoutManager(imageSelectorListLayoutManager);
  }

  private void setupTitle() {
    setTitleBarBackground(R.color.color_sort_border);
    setMidText(R.string.original_check);
  }

  /**
   * The order matters: the views bound in initClickListeners are needed by initAnimators.
   */
  private void initViews() {
    setupTitle();
    initClickListeners();
    initAnimators();
    initImageSelector();
  }

  public static TranslationCompareFragment newInstance() {
    return new TranslationCompareFragment();
  }

  @Override
  public void attachPresenter(TranslationComparePresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  protected Presenter getPresenter() {
    return this.presenter;
  }

  @Override
  public Activity getHostActivity() {
    return this.getActivity();
  }

  @Override
  public void showToast(String msg) {
    showToast2(msg);
  }

  @Override
  public void initContent(View view, @Nullable Bundle savedInstanceState) {
    addContentLayout(R.layout.fragment_translation_compare);
    applyStatusBarPadding();
    initViews();
    // Comes last because presenter.start calls back into the views that were just bound.
    startLoading();
  }

  @Override
  public void showOriginalText(String textContent) {
    // A null or empty text leaves the pane unchanged, so an empty result does not wipe text
    // already shown.
    if (originalText == null || TextUtils.isEmpty(textContent)) {
      return;
    }
    originalText.setText(textContent);
  }

  @Override
  public void showTranslationText(String textContent){
    if (translationText == null || TextUtils.isEmpty(textContent)) {
      return;
    }
    translationText.setText(textContent);
  }

  /**
   * Each call builds a new adapter that replaces the old one. The initial selection is made before
   * any listener is registered, so it does not call translatePage.
   */
  @Override
  public void showPages(final List<Page> pages, final int position) {
    imageSelectorAdapter = new PageStripAdapter(imageSelectorList);
    imageSelectorAdapter.setPages(pages);
    imageSelectorList.setAdapter(imageSelectorAdapter);
    imageSelectorAdapter.setSelectedPosition(position, /*scroll=*/ true);
    // Posting runs the scroll and the listener registration after the list has had a chance to
    // take in the new adapter, so later selections reach presenter.translatePage.
    imageSelectorList.post(
        new Runnable() {
          @Override
          public void run() {
            imageSelectorAdapter.scrollToItem(position + 1, false);
            imageSelectorAdapter.setPageSelectedListener(
                new PageStripAdapter.OnPageSelectedListener() {
                  @Override
                  public void onPageSelected(int selectedPosition, @NonNull Page page) {
                    presenter.translatePage(selectedPosition, page);
                  }
                });
          }
        });
  }

  /**
   * Called with the completed and total counts. While comp < total it shows or updates the prompt.
   * At the end, a single page hides the overlay at once; several pages show the final count, wait
   * 300 ms, hide the overlay and show a result toast. For example, comp 1, total 3 shows the 1/3
   * prompt, and comp 3, total 3 shows 3/3 and then the toast.
   */
  @Override
  public void showLoadingProgress(final int comp, final int total) {
    Logger.debug(TAG, " refreshDemoireLoading: " + "comp:" + comp + " total:" + total);
    Activity activity = getHostActivity();
    if (activity == null) {
      return;
    }
    // The overlay is built once and added to the window's decor view, so it covers the whole
    // screen; later calls reuse it. Its cancel action asks the presenter to cancel translation.
    if (loadingView == null) {
      loadingView = new AdvanceFilterLoadingView(activity);
      loadingView.setOnCancel(
          new Runnable() {
            @Override
            public void run() {
              presenter.cancelTranslation();
            }
          });
      ViewGroup rootView = (ViewGroup) (activity.getWindow().getDecorView());
      rootView.addView(loadingView);
    }

    if (comp < total) {
      String prompt = null;
      // One page gets a plain "translating" prompt with no counts; more pages get the comp/total
      // format.
      if (total == 1) {
        prompt = getResources().getString(R.string.translating);
      } else {
        prompt = getResources().getString(R.string.translating_format, comp, total);
      }
      // The first progress call shows the overlay, and later calls only change its text.
      if (!loadingView.isLoading()) {
        loadingView.showLoading(prompt, false);
      } else {
        loadingView.setPrompt(prompt);
      }
    } else {
      // A single-page run ends without a delay or a toast.
      if (total == 1) {
        loadingView.setVisibility(View.GONE);
        presenter.onTranslationFinished();
      } else {
        String prompt = getResources().getString(R.string.translating_format, comp, total);
        loadingView.setPrompt(prompt);
        loadingView.postDelayed(
            new Runnable() {
              @Override
              public void run() {
                loadingView.setVisibility(View.GONE);
                // With total 0, comp is never below it, so the code lands here: no toast is shown,
                // but the overlay is still hidden and the presenter is still told the run
                // finished.
                if (total != 0) {
                  String message;
                  // A full success shows the success toast; otherwise the toast is formatted from
                  // the presenter's two counts.
                  if (presenter.getTranslatedCount() == total) {
                    message = getString(R.string.translate_success);
                  } else {
                    message =
                        getString(
                            R.string.advance_filter_part_success,
                            presenter.getTranslatedCount(),
                            presenter.getTotalCount());
                  }
                  showToast2(message);
                }
                presenter.onTranslationFinished();
                presenter.stopTranslation();
              }
            },
            300);
      }
    }
  }

  @Override
  protected void onLeftClick() {
    // Finishing the host activity closes the whole comparison screen, not just this fragment.
    super.onLeftClick();
    Activity activity = getHostActivity();
    if (activity != null) {
      activity.finish();
    }
  }

  /** 动画过程中更新目标View的高度 */
  private static class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    private View view;

    public HeightAnimatorListener(View view) {
      this.view = view;
    }

    /**
     * Writes each animated int into the container's layout height and reassigns the params so the
     * new height is laid out.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      if (view != null) {
        ViewGroup.LayoutParams para = view.getLayoutParams();
        para.height = (int) animation.getAnimatedValue();
        view.setLayoutParams(para);
      }
    }
  }
}
