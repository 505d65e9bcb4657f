/*
 * Shared scanner constants: the bitmap config, candidate capture sizes per quality tier, the PDF
 * page-size choices and two string keys.
 */
package com.ellevik.scannerhd.scanner;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ellevik.scannerhd.scanner.data.project.model.PageEntry;

public class ScannerConstants {

    public static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Each tier lists its sizes largest first, and every size is 4:3, e.g. 3264 / 2448 = 1.333 and
     * 1280 / 960 = 1.333.
     */
    public static final Point[] highResSizes = {new Point(3264, 2448), new Point(2592, 1944), new Point(1920, 1440)};
    public static final Point[] mediumResSizes = {new Point(2592, 1944), new Point(1920, 1440)};
    public static final Point[] standardResSizes = {new Point(2560, 1920), new Point(1920, 1440)};
    public static final Point[] lowResSizes = {new Point(1920, 1440), new Point(1280, 960)};

    /**
     * The first argument does not follow array position for the first two entries (original size
     * is 1 at index 0, A4 is 0 at index 1), so index and that value differ; original size carries
     * no dimension text.
     */
    public static PageEntry[] pdfPageSizes = {
            new PageEntry(1, R.string.original_size, null),
            new PageEntry(0, R.string.pdf_size_a4, "210mm x 297mm"),
            new PageEntry(2, R.string.pdf_size_a3, "297mm x 420mm"),
            new PageEntry(3, R.string.pdf_size_business_card, "95mm x 57mm"),
            new PageEntry(4, R.string.pdf_size_letter, "216mm x 279mm"),
            new PageEntry(5, R.string.pdf_size_legal, "216mm x 356mm")
    };
    public static String pdfUriKey = "key_pdf_uri";
    public static String isNewFlagKey = "is_new";
}
