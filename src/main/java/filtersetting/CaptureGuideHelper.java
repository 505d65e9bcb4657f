package filtersetting;

import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;

import mvp.View2;

/**
 * The default filter page: one row per filter.
 */
public interface CaptureGuideHelper extends View2<CaptureOverlayHelper> {
    void showFilterList(ColorFilterTypeEnum[] filterTypes, int[][] labels, String selectedFilterColorType);

    void setSelectedFilter(int index);
}
