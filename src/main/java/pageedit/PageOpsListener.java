package pageedit;

import app.colorfilter.ColorFilterAdapter;

/**
 * Actions of the pre-edit bar (PagePreHandlerBar): filters, crop, next, OCR and the edit tools.
 */
public interface PageOpsListener {
    void onColorFilterSelected(int index, boolean selected, boolean coverAll);

    void onColorItemClicked(ColorFilterAdapter.ColorFilterItem filterItem, int position);

    void onClearFilterClicked(boolean coverAll);

    void onSubMenuStateChanged(boolean shown);

    void onCropClick();

    void onNextClick();

    void onCoverAllChanged(boolean coverAll);

    void onTextOcrClick();

    void onExcelOcrClick();

    void onWordClick();

    void onTranslationClick();

    /**
     * 0 brush, 1 watermark, 2 signature.
     */
    void onEditToolClick(int tool);

    void onEraserClick();
}
