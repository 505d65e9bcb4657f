/*
 * Drives the comparison screen. A PageManager built from fromTag supplies the pages and the
 * current page's original and translated text as bolts Tasks. A TranslationManager over the same
 * PageManager translates pages and reports progress. start loads both texts and the page strip.
 * translatePage either translates the chosen page with the languages from AppFlags or only reloads
 * the texts. Progress goes to view.showLoadingProgress, which later calls onTranslationFinished
 * and stopTranslation. Each view update made from a task runs on the UI thread executor.
 */
package com.ellevik.scannerhd.scanner.vp.translation.translationcompare;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;

import app.file.ClipboardUtils;

import config.flags.AppFlags;

import java.util.Collections;

import mvp.BasePresenter;

import bolts.Task;
import bolts.Continuation;

import document.PageManager;

import translate.TranslationManager;

/**
 * @description: 控制原文, 译文的显示等操作
 */
public class TranslationComparePresenterImpl extends BasePresenter<TranslationCompareView>
    implements TranslationComparePresenter {

  private PageManager pageManager;
  private TranslationManager translationManager;

  public TranslationComparePresenterImpl(TranslationCompareView view, int fromTag) {
    super(view);
    pageManager = new PageManager(fromTag);
    // Both managers share one PageManager, so what the translation writes is what loadTexts and
    // the copy actions read.
    translationManager = new TranslationManager(pageManager);
    translationManager.setListener(
        new TranslationManager.ProgressListener() {

          @Override
          public void onItemFailed(int position) {
            // A failed page still reloads the texts, so the panes show what the page manager holds
            // for the current page.
            loadTexts();
          }

          @Override
          public void onProgress(int completed, int total) {
            // Progress is dropped once the view is detached.
            if (isViewAttached()) {
              view.showLoadingProgress(completed, total);
            }
          }
        });
  }

  @Override
  public void start() {
    super.start();
    loadTexts();
    // The pages are shown with the current index selected, so the strip opens on the page whose
    // texts are loading.
    view.showPages(pageManager.getPages(), pageManager.getCurrentIndex());
  }

  @Override
  public void copyOriginalText() {
    pageManager.getOriginalTextTask().continueWith(new Continuation<String, Object>() {
      @Override
      public Object then(Task<String> task) {
        // A cancelled or faulted task copies nothing and shows no toast.
        if (task.isCancelled() || task.isFaulted()) {
          return null;
        }
        if (isViewAttached()) {
          ClipboardUtils.copyText(view.getHostActivity(), task.getResult());
          view.showToast(view.getHostActivity().getString(R.string.copy_success));
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  @Override
  public void copyTranslationText() {
    pageManager.loadCopyText().continueWith(new Continuation<String, Object>() {
      @Override
      public Object then(Task<String> task) {
        // Only a cancelled task is skipped here; otherwise the result is copied and the success
        // toast shown.
        if (task.isCancelled()) {
          return null;
        }
        if (isViewAttached()) {
          ClipboardUtils.copyText(view.getHostActivity(), task.getResult());
          view.showToast(view.getHostActivity().getString(R.string.copy_success));
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }



  @Override
  public void detachView() {
    super.detachView();
    // Clearing the listener stops progress and failure callbacks from reaching a view that is
    // gone.
    translationManager.setListener(null);
  }

  @Override
  public void translatePage(int selectedPosition, Page page) {
    // The index is updated first, so loadTexts, whether called directly or from onItemFailed,
    // reads the page the user picked.
    pageManager.setCurrentIndex(selectedPosition);
    if (pageManager.needsTranslation(page)) {
      String srcLang = AppFlags.getTranslationOriginLang();
      String destLang = AppFlags.getTranslationDistLang();
      // Only the selected page is translated, passed as a one-element list.
      translationManager.translateList(Collections.singletonList(page), srcLang, destLang);
    } else {
      loadTexts();
    }
  }

  /**
   * Starts two independent tasks, one for the original text and one for the translated text. Each
   * fills its own pane on the UI thread, a cancelled task is skipped, and the view ignores empty
   * results.
   */
  public void loadTexts() {
    Task<String> originalTextTask = pageManager.getOriginalTextTask();
    originalTextTask.continueWith(new Continuation<String, Object>() {
      @Override
      public Object then(Task<String> task) {
        if (task.isCancelled()) {
          return null;
        }
        view.showOriginalText(task.getResult());
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);

    Task<String> translationTextTask = pageManager.loadCopyText();
    translationTextTask.continueWith(new Continuation<String, Object>() {
      @Override
      public Object then(Task<String> task) {
        if (task.isCancelled()) {
          return null;
        }
        view.showTranslationText(task.getResult());
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }



  @Override
  public void cancelTranslation() {
    if (translationManager != null) {
      // Called from the overlay's cancel action; the null checks in these methods make them no-ops
      // without a manager.
      translationManager.cancel();
    }
  }

  @Override
  public void stopTranslation() {
    if (translationManager != null) {
      translationManager.reset();
    }
  }

  @Override
  public int getTotalCount() {
    return translationManager == null ? 0 : translationManager.getFailCount();
  }


  @Override
  public int getTranslatedCount() {
    return translationManager == null ? 0 : translationManager.getSuccessCount();
  }

  @Override
  public void onTranslationFinished() {
    if (translationManager != null) {
      translationManager.release();
    }
  }

}
