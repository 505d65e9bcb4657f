package filtersetting;

import mvp.Presenter;

/**
 * Presenter of the default filter page.
 */
public interface DefaultFilterPresenter extends Presenter<DefaultFilterView> {
    /**
     * Makes filterType the default filter of new scans; index is its row.
     */
    void selectFilter(String filterType, int index);
}
