/*
 * Converts between a Bitmap and PNG-encoded bytes. Encoding goes through an in-memory stream, and
 * decoding goes through BitmapFactory at full size.
 */
package me.pqpo.smartcropperlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CropBitmapUtils {

    /**
     * bitmap 转成二进制数组
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap,int vaule) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument vaule for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, vaule, baos);
        byte[] bbfs = null;
        try { // 写数据
            baos.flush();
            bbfs = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bbfs;
    }


    /**
     * 二进制数组转换成bitmap
     */
    public static  Bitmap geBitmapFromByte(byte[] bytes) {
        // Null or empty input returns null without attempting a decode.
        if (bytes == null || bytes.length == 0){
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // 设置缩放比例
        options.inSampleSize = 1;
        // With inSampleSize 1 the image decodes at full resolution. decodeByteArray returns null
        // when the bytes are not a decodable image.
        Bitmap bitmap =BitmapFactory.decodeByteArray(bytes, 0,bytes.length,options);
        return bitmap;
    }
}
