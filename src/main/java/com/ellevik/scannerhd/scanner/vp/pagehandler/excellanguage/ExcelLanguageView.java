/*
 * View contract for the language picker: build rows, move the check mark.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excellanguage;

import mvp.View2;

interface ExcelLanguageView extends View2<ExcelLanguagePresenter> {
    void showOptions(int[] stringIDs, int selectedPosition);

    void highlightOption(int index);

}
