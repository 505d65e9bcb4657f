package filtersetting;

import app.cache.CacheHolder;
import app.settings2.AppSettings;
import filter.ColorFilterTable;
import mvp.BasePresenter;

/**
 * Presenter of the default filter page. The choice is stored in AppSettings and in CacheHolder,
 * where new scans read it.
 */
public class AudioTask extends BasePresenter<CaptureGuideHelper> implements CaptureOverlayHelper {

    public AudioTask(CaptureGuideHelper view) {
        super(view);
    }

    @Override
    public void start() {
        if (isViewAttached()) {
            view.showFilterList(ColorFilterTable.filterTypes, ColorFilterTable.filterIconAndNames,
                    CacheHolder.getCachedValue());
        }
    }

    @Override
    public void selectFilter(String filterType, int index) {
        AppSettings.setColorFilterType(filterType);
        CacheHolder.setCachedValue(filterType);
        if (isViewAttached()) {
            view.setSelectedFilter(index);
        }
    }
}
