/*
 * Defines static groups of barcode formats that decoders combine into ZXing hints. The
 * one-dimensional group is built from the product group, so the static block must fill
 * PRODUCT_FORMATS first.
 */
package app.scan;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Barcode格式
 */
public class BarcodeFormats {

    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    /**
     * 产品的格式集合
     */
    public static final Vector<BarcodeFormat> PRODUCT_FORMATS = new Vector<BarcodeFormat>(5);
    /**
     * 一维码格式集合
     */
    public static final Vector<BarcodeFormat> ONE_D_FORMATS;
    /**
     * 二维码格式
     */
    public static final Vector<BarcodeFormat> QR_FORMATS;

    /**
     * Data Matrix 格式
     */
    public static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS;

    static {

        PRODUCT_FORMATS.add(BarcodeFormat.UPC_A);
        PRODUCT_FORMATS.add(BarcodeFormat.UPC_E);
        PRODUCT_FORMATS.add(BarcodeFormat.EAN_13);
        PRODUCT_FORMATS.add(BarcodeFormat.EAN_8);
        PRODUCT_FORMATS.add(BarcodeFormat.RSS_14);

        // The capacity is the five product formats plus the four added below, so ONE_D_FORMATS
        // ends with nine entries.
        ONE_D_FORMATS = new Vector<BarcodeFormat>(PRODUCT_FORMATS.size() + 4);
        ONE_D_FORMATS.addAll(PRODUCT_FORMATS);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_39);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_93);
        ONE_D_FORMATS.add(BarcodeFormat.CODE_128);
        ONE_D_FORMATS.add(BarcodeFormat.ITF);

        // The QR and Data Matrix groups each hold exactly one format.
        QR_FORMATS = new Vector<BarcodeFormat>(1);
        QR_FORMATS.add(BarcodeFormat.QR_CODE);

        DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(1);
        DATA_MATRIX_FORMATS.add(BarcodeFormat.DATA_MATRIX);
    }
}
