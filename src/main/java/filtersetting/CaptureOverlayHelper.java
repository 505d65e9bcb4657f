package filtersetting;

import mvp.Presenter;

/**
 * Presenter of the default filter page.
 */
public interface CaptureOverlayHelper extends Presenter<CaptureGuideHelper> {
    /**
     * Makes filterType the default filter of new scans; index is its row.
     */
    void selectFilter(String filterType, int index);
}
