/*
 * Writes a bitmap to a file as JPEG and picks the JPEG quality from the scan-quality setting, as a
 * 0-1 fraction that saveBitmap turns into the 0-100 number the compressor takes.
 */
package app.image3;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.file.BitmapUtils;
import app.settings2.AppSettings;
import lombok.SneakyThrows;

public class BitmapSaver {

    /**
     * 保存bitmap
     * @param bitmap bitmap数据
     * @param savePath 图片保存路径
     * @param sampleScale 图片压缩率
     */
    @SneakyThrows
    public static void saveBitmap(Bitmap bitmap, String savePath, float sampleScale) {
        // Both checks throw a checked Exception that @SneakyThrows lets escape without a throws
        // clause.
        if(bitmap == null) {
            throw new Exception("bitmap is null>error!");
        }
        if(TextUtils.isEmpty(savePath)) {
            throw new Exception("savePath is null>error!");
        }
        
        // Quality is the fraction times 100, truncated, so 0.6 gives 60 and 0.4 gives 40.
        BitmapUtils.compressToFile(savePath, bitmap, Bitmap.CompressFormat.JPEG, (int)(sampleScale * 100));
    }

    /**
     * 获取jpeg图片质量
     * @return 图片质量
     */
    public static float getJpegQuality() {
        int type = AppSettings.getScanQualityType();
        // Only setting types 1 and 2 get 0.6, and any other value falls to 0.4.
        if(type == 1 || type == 2) {
            return 0.6f;
        }
        return 0.4f;
    }
}
