package pageedit;

/**
 * Clicks of the document detail's bottom menu (ProjectEditMenuView).
 */
public interface EditActionListener {
    void onEditClick();

    void onExcelOcrClick();

    void onTranslationClick();

    void onTextOcrClick();

    void onContinueAddClick();

    void onExportClick();

    void onWordClick();

    void onSortClick();

    void onExtractClick();

    void onAddWatermarkClick();
}
