/*
 * Holds the colour filters as two parallel static tables, built once by the static initializer:
 * filterTypes[i] pairs with filterIconAndNames[i], whose entries are a drawable id and a string
 * id. When the legacy feature flag is on, the tables gain an AI filter at index 2, so every later
 * filter sits one index higher. Lookups match filters by colour type and fall back to ENHANCE.
 */
package filter;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;

import sysconfig.SystemConfigManager;

public class ColorFilterTable {
    public static int defaultFilterIndex = -1;
    /**
     * Returns the name string id. getEnum is given ENHANCE as its default, and a type missing from
     * the current table falls back to ENHANCE's row: e.g. AI_FILTER with the legacy flag off
     * yields index 1 and R.string.crop_detect.
     */
    public static int getFilterNameResId(String filterType) {
        ColorFilterTypeEnum filter = ColorFilterTypeEnum.getEnum(filterType, defaultFilter);
        int index = ColorFilterTable.indexOfFilter(filter);
        if (index < 0) index = ColorFilterTable.indexOfFilter(defaultFilter);
        return filterIconAndNames[index][1];
    }

    public static int[][] filterIconAndNames;
    public static ColorFilterTypeEnum[] filterTypes;
    public static ColorFilterTypeEnum defaultFilter;

    /**
     * Returns the first row with the same colour type, or defaultFilterIndex (-1) when none
     * matches.
     */
    public static int indexOfFilter(ColorFilterTypeEnum filter) {
        for (int i = 0; i < filterTypes.length; ++i) {
            if (!filter.getColorType().equals(filterTypes[i].getColorType())) continue;
            return i;
        }
        return defaultFilterIndex;
    }

    static {
        defaultFilter = ColorFilterTypeEnum.ENHANCE;
        if (SystemConfigManager.isLegacyFeatureEnabled()) {
            filterIconAndNames = new int[][]{{R.drawable.ocr_filter_original, R.string.ocr_filter_origin}, {R.drawable.ocr_filter_smart, R.string.crop_detect}, {R.drawable.color_filter_ai, R.string.str_ai_filter}, {R.drawable.ocr_filter_sharpen, R.string.ocr_filter_enhance2}, {R.drawable.ocr_filter_black_white, R.string.ocr_filter_black_white}, {R.drawable.ocr_filter_deinking, R.string.ocr_filter_deink}, {R.drawable.ocr_filter_grayscale, R.string.ocr_filter_gray}};
            filterTypes = new ColorFilterTypeEnum[]{ColorFilterTypeEnum.NONE, ColorFilterTypeEnum.ENHANCE, ColorFilterTypeEnum.AI_FILTER, ColorFilterTypeEnum.ENHANCE2, ColorFilterTypeEnum.BLACK_WHITE, ColorFilterTypeEnum.DEINKING, ColorFilterTypeEnum.GRAY_SCALE};
        } else {
            filterIconAndNames = new int[][]{{R.drawable.ocr_filter_original, R.string.ocr_filter_origin}, {R.drawable.ocr_filter_smart, R.string.crop_detect}, {R.drawable.ocr_filter_sharpen, R.string.ocr_filter_enhance2}, {R.drawable.ocr_filter_black_white, R.string.ocr_filter_black_white}, {R.drawable.ocr_filter_deinking, R.string.ocr_filter_deink}, {R.drawable.ocr_filter_grayscale, R.string.ocr_filter_gray}};
            filterTypes = new ColorFilterTypeEnum[]{ColorFilterTypeEnum.NONE, ColorFilterTypeEnum.ENHANCE, ColorFilterTypeEnum.ENHANCE2, ColorFilterTypeEnum.BLACK_WHITE, ColorFilterTypeEnum.DEINKING, ColorFilterTypeEnum.GRAY_SCALE};
        }
    }
}
