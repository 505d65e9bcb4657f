/*
 * Operations the comparison screen calls on its presenter: copying either text, translating a
 * selected page, and cancelling, finishing, stopping and counting a translation run.
 */
package com.ellevik.scannerhd.scanner.vp.translation.translationcompare;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import mvp.Presenter;

interface TranslationComparePresenter extends Presenter<TranslationCompareView> {

  void cancelTranslation();

  int getTotalCount();

  int getTranslatedCount();

  void onTranslationFinished();

  void copyOriginalText();

  void copyTranslationText();

  // 停止翻译
  void stopTranslation();

  void translatePage(final int selectedPosition, final Page page);
}
