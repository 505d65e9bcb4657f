/*
 * Calls the presenter makes on the comparison screen: filling the original and translated text
 * panes, listing pages with a selected position, showing toasts and translation progress, and
 * supplying the host activity.
 */
package com.ellevik.scannerhd.scanner.vp.translation.translationcompare;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import java.util.List;

import mvp.View2;

/**
 * @description: 翻译比对页面. 包括原文, 译文的显示, 页面图片列表.
 */
interface TranslationCompareView extends View2<TranslationComparePresenter> {
  void showOriginalText(final String originalText);

  Activity getHostActivity();

  void showToast(final String msg);

  void showTranslationText(final String translationText);

  void showPages(final List<Page> pages, final int position);

  void showLoadingProgress(final int comp, final int total);
}
