/*
 * Presenter contract for the language picker's tapped option.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excellanguage;

import mvp.Presenter;

interface ExcelLanguagePresenter extends Presenter<ExcelLanguageView> {

    void onOptionSelected(String text, int index);
}
