/*
 * Applies colour filters to bitmaps: filter and filterByName resolve a ColorFilterTypeEnum,
 * applyFilter dispatches on it, and each helper passes the bitmap (config ensured), an optional
 * fresh RGB_565 destination and a code to CF.ec. NONE, AI_FILTER and any unmatched type return the
 * input bitmap itself. Four of the helpers are static synchronized, so those run one at a time
 * across threads.
 */
package com.ellevik.scannerhd.scanner.colorfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.cache.CacheHolder;
import app.scanner2.DocumentScanner;
import filter.ColorFilterTable;
import logging.Logger;
import me.pqpo.smartcropperlib.CF;

public class ColorFilter {

    static {
        // Runs once, when the class is first initialized, before any filter call.
        DocumentScanner.release();
    }

    private static Bitmap ensureConfig(Bitmap bitmap) {
        // When getConfig reports no config, the bitmap is copied into a mutable RGB_565 bitmap and
        // that copy is used instead of the original.
        if (bitmap.getConfig() == null) {
            Logger.error("ColorFilter", "copySrcBitmap:bitmapInput config is null>error!");
            return bitmap.copy(Bitmap.Config.RGB_565, true);
        } else {
            return bitmap;
        }
    }

    public static Bitmap filter(Bitmap bitmapInput, ColorFilterTypeEnum type, Context context) {
        if (bitmapInput == null) {
            Logger.log("filter:bitmapInput is null>error!");
            return null;
        }
        try {
            // inPlace is always true here. On OutOfMemoryError the runtime is asked to collect
            // garbage and the filter is tried once more; a second OutOfMemoryError propagates to
            // the caller.
            return applyFilter(bitmapInput, type, context, true);
        } catch (OutOfMemoryError e) {
            System.gc();
            return applyFilter(bitmapInput, type, context, true);
        }
    }

    private static Bitmap blackWhite(Bitmap bitmap, boolean inPlace) {
        // With inPlace a same-sized RGB_565 bitmap is created as the destination, otherwise null
        // is passed. The code is the enum ordinal, so reordering ENHANCE_TYPE changes what
        // blackWhite, enhanceAuto, grayScale and deinking send.
        return CF.ec(ensureConfig(bitmap), inPlace ? createEmptyBitmap(bitmap) : null,
                ENHANCE_TYPE.ENHANCE_TYPE_BW.ordinal());
    }

    public static Bitmap filterByName(Bitmap bitmap, Context context, String filterName, boolean inPlace) {
        if (TextUtils.isEmpty(filterName)) {
            // A null or empty name falls back to the cached value, and a name matching no type
            // falls back to ColorFilterTable.defaultFilter.
            filterName = CacheHolder.getCachedValue();
        }
        ColorFilterTypeEnum type = ColorFilterTypeEnum.getEnum(filterName, ColorFilterTable.defaultFilter);
        switch (type) {
            case DEINKING:
            case GRAY_SCALE:
            default:
                return applyFilter(bitmap, type, context, inPlace);
        }
    }

    private static synchronized Bitmap enhance(Bitmap bitmap, boolean inPlace) {
        return CF.ec(ensureConfig(bitmap), inPlace ? createEmptyBitmap(bitmap) : null, 6);
    }

    private static synchronized Bitmap enhanceAuto(Bitmap bitmap, boolean inPlace) {
        return CF.ec(ensureConfig(bitmap), inPlace ? createEmptyBitmap(bitmap) : null, ENHANCE_TYPE.ENHANCE_TYPE_AUTO_GENERIC.ordinal());
    }

    private static synchronized Bitmap grayScale(Bitmap bitmap, boolean inPlace) {
        return CF.ec(ensureConfig(bitmap), inPlace ? createEmptyBitmap(bitmap) : null, ENHANCE_TYPE.ENHANCE_TYPE_GRAY.ordinal());
    }

    private static Bitmap applyFilter(Bitmap bitmap, ColorFilterTypeEnum filterType, Context context, boolean inPlace) {
        switch (filterType) {
            case NONE:
                return bitmap;
            case ENHANCE:
                return enhance(bitmap, inPlace);
            case ENHANCE2:
                return enhanceAuto(bitmap, inPlace);
            case DEINKING:
                return deinking(bitmap, inPlace);
            case GRAY_SCALE:
                return grayScale(bitmap, inPlace);
            case BLACK_WHITE:
                return blackWhite(bitmap, inPlace);
        }
        return bitmap;
    }

    private static synchronized Bitmap deinking(Bitmap bitmap, boolean inPlace) {
        return CF.ec(ensureConfig(bitmap), inPlace ? createEmptyBitmap(bitmap) : null, ENHANCE_TYPE.ENHANCE_TYPE_SKETCH.ordinal());
    }

    private static Bitmap createEmptyBitmap(Bitmap bitmap) {
        return Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
    }

    public enum ENHANCE_TYPE {
        ENHANCE_TYPE_AUTO,
        ENHANCE_TYPE_BW,
        ENHANCE_TYPE_BW_2,
        ENHANCE_TYPE_SKETCH,
        ENHANCE_TYPE_GRAY,
        ENHANCE_TYPE_AUTO_GENERIC,
        ENHANCE_TYPE_AUTO_MAGIC,
    }
}
