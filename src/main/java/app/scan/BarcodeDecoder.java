/*
 * Turns camera frame bytes or a Bitmap into a ZXing Result or its text, trying a HybridBinarizer
 * first and a GlobalHistogramBinarizer if that throws. The reader field is created only by
 * setHints, so a subclass must call it before any decode; the hinted subclass does this in its
 * constructor. Both decode paths reset the reader after each attempt, and decodeRaw reuses one
 * rotation buffer across calls.
 */
package app.scan;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.MultiFormatReader;

import java.util.Hashtable;

import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import camera.CameraManager;
import image.crop.CropLuminanceSource;
import logging.Logger;

/**
 * 条码解码器，用于将图像数据解码为字符串或条码对象。
 * <p>
 * 每次解码先用一种二值化器，失败后再换另一种重试。
 */
public class BarcodeDecoder {

    private static final String TAG = "a";

    private MultiFormatReader reader;
    /**
     * The rotation buffer is kept between calls and replaced only when the incoming array length
     * changes, so concurrent calls on one instance would write into the same buffer.
     */
    byte[] rotatedData = null;
    private Context context;

    /**
     * 条码解码器的构造函数。
     *
     * @param context 应用上下文。
     */
    public BarcodeDecoder(Context context) {
        this.context = context;
    }

    /**
     * 解码原始图像数据。
     *
     * @param data   图像的原始字节数据。
     * @param width  图像的宽度。
     * @param height 图像的高度。
     * @return 解码结果，若解码失败则返回 null。
     */
    public Result decodeRaw(byte[] data, int width, int height) {
        Logger.debug(TAG, "decodedecode:Start!!!");
        if (rotatedData == null || rotatedData.length == 0 || rotatedData.length != data.length) {
            rotatedData = new byte[data.length];
        }

        // 将图像数据旋转 90 度，宽高互换
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Turns the frame a quarter turn, so the rotated image is height wide and width
                // tall. For example, with width 4 and height 3, the pixel at x 1, y 0 (data[1])
                // lands at index 1*3+3-0-1 = 5. Only the first width*height bytes are written, and
                // any further bytes keep their earlier contents.
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        CropLuminanceSource source = null;
        try {
            // Width and height are passed swapped to match the rotated buffer; if building the
            // source throws, the frame is dropped and null is returned.
            source = CameraManager.getInstance().buildLuminanceSource(rotatedData, height, width);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Result result = null;
        try {
            try {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                result = reader.decodeWithState(bitmap);
            } catch (Exception e) {
                // 第一种二值化失败后换另一种重试
                BinaryBitmap bitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                result = reader.decodeWithState(bitmap);
            }
        } catch (Exception e) {

        } finally {
            // Resetting in finally clears the reader's state after both success and failure; an
            // exception from the second binarizer is swallowed and leaves result null.
            reader.reset();
        }
        if (result == null) {
            Logger.debug(TAG, "decodedecode: rawResult is null>>error!");
        }
        return result;
    }

    /**
     * 解码 Bitmap 图像数据。
     *
     * @param bitmap 需要解码的图像。
     * @return 解码后的字符串，如果无法解码则返回 null。
     */
    public String decodeBitmap(Bitmap bitmap) {
        String scanResult = null;
        if (bitmap == null) {
            Logger.error(TAG, "decodeBitmapToString:bitmap is null>error!");
            return scanResult;
        }
        int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills one ARGB int per pixel with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
        Result result = null;
        try {
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                result = reader.decode(binaryBitmap);
            } catch (Exception e) {
                // 第一种二值化失败后换另一种重试
                BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                result = reader.decode(binaryBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reader.reset();
        }
        if (result != null) {
            scanResult = result.getText(); // 获取解码结果
        }
        return scanResult;
    }

    /**
     * 解码原始图像数据并返回解码后的字符串。
     *
     * @param data   图像的原始字节数据。
     * @param width  图像的宽度。
     * @param height 图像的高度。
     * @return 解码后的字符串，如果无法解码则返回 null。
     */
    public String decodeToString(byte[] data, int width, int height) {
        Result rawResult = decodeRaw(data, width, height);
        String result = null;
        if (rawResult != null)
            result = rawResult.getText();
        return result;
    }

    /**
     * 创建解码器并配置解码提示信息。
     *
     * @param hints 解码器的提示信息，指定扫描特定格式的条码等。
     */
    protected void setHints(Hashtable<DecodeHintType, Object> hints) {
        // Each call builds a new reader that replaces the earlier one, so hints from a previous
        // call do not linger.
        reader = new MultiFormatReader();
        reader.setHints(hints); // 配置解码器的提示信息
    }

}
