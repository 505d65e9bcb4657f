/*
 * Builds a decoder limited to eleven formats: the nine one-dimensional formats plus QR and Data
 * Matrix.
 */
package app.scan;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 预设一维码、二维码和 Data Matrix 格式的条码解码器
 *
 */
public class HintedBarcodeDecoder extends BarcodeDecoder {

    public HintedBarcodeDecoder(Context context) {
        super(context);
        // Setting hints in the constructor creates the reader, so an instance can decode as soon
        // as it is built.
        this.setHints(buildHints());
    }

    private Hashtable<DecodeHintType, Object> buildHints() {
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>(10);
        Vector<BarcodeFormat> formatVector = new Vector<>();
        formatVector.addAll(BarcodeFormats.ONE_D_FORMATS);
        formatVector.addAll(BarcodeFormats.QR_FORMATS);
        formatVector.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);

        hints.put(DecodeHintType.POSSIBLE_FORMATS, formatVector);
        return hints;
    }
}
