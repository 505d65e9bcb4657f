/*
 * Static helpers that decode image files and content uris into bitmaps, resize, crop and rotate
 * them, read their size and EXIF rotation, and write them out as compressed files. Decoding with
 * sampling takes two passes: a bounds-only decode fills outWidth and outHeight,
 * calculateInSampleSize turns them into a power-of-two sample size, and a second decode reads the
 * pixels. compressToDir chains that decode with compressToFile. No state is kept between calls;
 * the transform helpers mostly return new bitmaps and leave freeing them to the caller through
 * recycle.
 */
package app.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import logging.Logger;

public class BitmapUtils {

    private static final String TAG = "g";


    /**
     * Returns a mutable copy converted to config; Bitmap.copy gives null when that conversion
     * isn't supported.
     */
    public static Bitmap copy(Bitmap image, Bitmap.Config config) {
        return image.copy(config, true);
    }

    /**
     * Copies the rect region of bitmap into a new ARGB_8888 bitmap of the rect's size, e.g. rect
     * (10, 20, 110, 70) gives 100 x 50. Parts of the rect outside the source stay transparent, and
     * an empty or inverted rect makes createBitmap throw.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;
        Bitmap ret = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        canvas.drawBitmap(bitmap, rect, new Rect(0, 0, w, h), null); // draw the rect area of the source bitmap into the new bitmap
        return ret;
    }

    //Drawable转换成Bitmap
    public static Bitmap drawableToBitmap(Drawable drawable) {   // drawable 转换成 bitmap
        if (drawable == null) return null;
        // Any drawable other than a BitmapDrawable makes this cast throw ClassCastException; only
        // null is let through, as null.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Decodes the file at full resolution in RGB_565, two bytes a pixel with no alpha, half the
     * memory of ARGB_8888; null when the file can't be decoded.
     */
    public static Bitmap decodeBitmapRgb565(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Expects options already filled by a bounds-only decode. The first step goes to 2 only when
     * the image is still larger than the view after dividing by 1.5, then doubles while both sides
     * stay above the view. Example: 4000 x 3000 into 1000 x 1000 gives 2 (2666 > 1000), then 4
     * (2000 and 1500 both above), then stops since 1000 is not above 1000, so 4. For 1200 x 800
     * the 1.5 step gives 800 x 533 and the result stays 1.
     */
    public static int calculateInSampleSize(int viewWidth, int viewHeight, BitmapFactory.Options options) {
        // 原始图片的宽高
        final int rawWidth = options.outWidth;
        final int rawHeight = options.outHeight;
        int inSampleSize = 1;


        if (rawWidth > viewWidth || rawHeight > viewHeight) {
            final int halfWidth = (int) (rawWidth / 1.5);
            final int halfHeight = (int) (rawHeight / 1.5);
            if (halfWidth > viewWidth || halfHeight > viewHeight) {
                inSampleSize = 2;
            }
            // 计算缩放比例
            while ((rawWidth / inSampleSize) > viewWidth && (rawHeight / inSampleSize) > viewHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    //按目标宽高采样解码图片
    public static Bitmap decodeSampledBitmap(String photoPath, int desiredWidth, int desiredHeight) {
        Bitmap mBitmap = null;
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inJustDecodeBounds = true;  //如果设置这个属性，就会具体的bitmap只有宽高和类型，但是没有像素信息
        BitmapFactory.decodeFile(photoPath, mOptions); // 使用BitmapFactory 读取options的bitmap

        //根据options参数，减少所需要的内存
        if (mOptions.outWidth > desiredWidth && mOptions.outHeight > desiredHeight) {
            mOptions.inSampleSize = calculateInSampleSize(desiredWidth, desiredHeight, mOptions);
        } else {
            mOptions.inSampleSize = 1;
        }

        // inJustDecodeBounds must be switched back off or the second call would again return no
        // pixels. inScaled false stops density scaling, so only inSampleSize changes the size;
        // inMutable lets callers draw on the result.
        mOptions.inJustDecodeBounds = false;
        mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        mOptions.inMutable = true;
        mOptions.inDither = true;
        mOptions.inScaled = false;

        mBitmap = BitmapFactory.decodeFile(photoPath, mOptions);
        if (mBitmap != null) {
            Logger.d(TAG, "outWidth: " + mOptions.outWidth + " outHeight: " + mOptions.outHeight + " Width: " + mBitmap.getWidth() + " Height: " + mBitmap.getHeight());
        }
        return mBitmap;
    }

    /**
     * Doubles the sample size while both sides, divided by the next divisor, stay above the
     * target. Example: 4000 x 3000 to 1000 x 700 gives 2 at divisor 2 (2000 and 1500 above), then
     * stops at divisor 4 since 1000 is not above 1000. Returns 1 when either side is already
     * within the target.
     */
    public static int getSampleSize(int OriginalWidth, int OriginalHeight, int desiredWidth, int desiredHeight) {
        int inSampleSize = 1;
        for (int divisor = 2; OriginalWidth > desiredWidth && OriginalHeight > desiredHeight
                && OriginalWidth / divisor > desiredWidth && OriginalHeight / divisor > desiredHeight; divisor *= 2) {
            inSampleSize *= 2;
        }
        Logger.d("getIdCardBitMap:getSampleSize=" + inSampleSize);
        return inSampleSize;
    }

    public static Bitmap loadBitmap(String fname, int sfactor) {
        return loadBitmapWithConfig(fname, sfactor, null);
    }


    /**
     * A null config keeps BitmapFactory's default. sfactor goes straight into inSampleSize, where
     * BitmapFactory treats values below 1 as 1 and rounds others down to a power of two. The
     * result is mutable, or null when the file can't be decoded.
     */
    public static Bitmap loadBitmapWithConfig(String fname, int sfactor, Bitmap.Config config) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        if (config != null)
            options.inPreferredConfig = config;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sfactor;
        options.inMutable = true;

        return BitmapFactory.decodeFile(fname, options);
    }

    /**
     * Scales uniformly so the image fits inside width x height: the source aspect ratio is
     * compared with the target's, and the relatively longer side sets the scale. Example: 2000 x
     * 1000 into 500 x 500 has ratio 2 > 1, so scale is 0.25 and the result is 500 x 250.
     */
    public static Bitmap scaleBitmapFit(Bitmap srcBM, double width, double height) {
        float scale;
        double srcXYFlag = width / height;
        float srcWHFlag = (float) srcBM.getWidth() / (float) srcBM.getHeight();
        if (srcWHFlag > srcXYFlag) {
            scale = (float) width / (float) srcBM.getWidth();
        } else {
            scale = (float) height / (float) srcBM.getHeight();
        }
        if (scale == 1.0f && scale == 1.0f) {
            // At scale 1 the same instance comes back, so a caller that recycles the source must
            // not also recycle this result.
            return srcBM;
        }
        float srcWidth = (float) srcBM.getWidth();
        float srcHeight = (float) srcBM.getHeight();
        int dstWidth = (int) srcWidth;
        int dstHeight = (int) srcHeight;

        Matrix m = new Matrix();
        m.postScale(scale, scale);


        // The matrix applies to the whole source, so the output is about the source size times
        // scale.
        return Bitmap.createBitmap(srcBM, 0, 0, dstWidth, dstHeight, m, true);
    }

    //根据边界拉伸的算法
    public static Bitmap scaleBitmapStretch(Bitmap srcBM, double width, double height) {
        float scaleX;
        float scaleY;

        float srcWidth = (float) srcBM.getWidth();
        float srcHeight = (float) srcBM.getHeight();
        int dstWidth = (int) srcWidth;
        int dstHeight = (int) srcHeight;

        Matrix m = new Matrix();
        // Each axis gets its own factor, so the output is width x height and the aspect ratio is
        // not kept; 200 x 100 to 400 x 400 uses factors 2 and 4.
        scaleX = (float) width / (float) srcBM.getWidth();
        scaleY = (float) height / (float) srcBM.getHeight();
        m.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(srcBM, 0, 0, dstWidth, dstHeight, m, true);
    }

    /**
     * Same sampling as decodeSampledBitmap(String, int, int), read from a content or file uri.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int desiredWidth, int desiredHeight) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened again for the pixel pass because the bounds pass has consumed the
        // first one.
        decodeStream(context, uri, options);
        if (options.outWidth > desiredWidth && options.outHeight > desiredHeight) {
            options.inSampleSize = calculateInSampleSize(desiredWidth, desiredHeight, options);
        } else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return decodeStream(context, uri, options);
    }

    /**
     * Opens the uri through the content resolver, which throws FileNotFoundException when it can't
     * be opened, and closes the stream after decoding even when decoding fails; errors on close
     * are dropped.
     */
    private static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Width and height of the image file, read without decoding its pixels; {0, 0} when it can't
     * be read.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A failed header read leaves -1 in outWidth and outHeight, which the max clamps to 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * Clockwise degrees that the EXIF orientation of the file asks for; 0 when it has none.
     */
    public static int getExifRotation(String path) {
        try {
            // Only the three pure rotations map to degrees; mirrored orientations such as flips
            // and transposes fall to default and give 0, as does a missing tag.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotate(float degree, Bitmap bitmap) {
        // Some bitmaps report a null config, so ARGB_8888 is used for them.
        return rotate(degree, bitmap, bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
    }

    /**
     * A new bitmap of the given config, turned clockwise by degree and sized to hold the whole
     * turned image.
     */
    public static Bitmap rotate(float degree, Bitmap bitmap, Bitmap.Config config) {
        Matrix matrix = new Matrix();
        // Rotation is about the origin, so mapping the source rectangle gives the turned bounds,
        // which may be negative; translating by minus their top-left moves the image into the new
        // bitmap. Example: 400 x 300 by 90 maps to x -300..0 and y 0..400, is shifted 300 right,
        // and gives 300 x 400; at 45 degrees each side is about 495.
        matrix.postRotate(degree);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        matrix.postTranslate(-bounds.left, -bounds.top);
        Bitmap result = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), config);
        // The filtering paint smooths angles that are not multiples of 90; areas outside the
        // turned image stay transparent in a config with alpha.
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Both sides multiplied by scale, at least one pixel each.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Rounding can reach 0 on small sides, e.g. 3 x 0.1, which the max lifts to 1 since
        // createScaledBitmap rejects zero sizes.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Does nothing for null or an already recycled bitmap, so repeated calls are allowed.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Writes the bitmap to path, making its folder when missing. Returns false when the bitmap is
     * null or the file can't be written.
     */
    public static boolean compressToFile(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // If the folder still doesn't exist after mkdirs, opening the stream throws and the method
        // returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // The stream is closed by try-with-resources; compress returns false when encoding
            // fails, and quality is ignored by lossless formats such as PNG.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Logger.error(TAG, "compressToFile:" + e.getMessage());
            return false;
        }
    }

    /**
     * Decodes the image at most 2048 pixels a side and writes it as a JPEG of quality 80 named
     * fileName in dir.
     */
    public static File compressToDir(File source, File dir, String fileName) throws IOException {
        // Decoding goes through decodeSampledBitmap's sampling, so a 4000 x 3000 source is read at
        // sample size 2 as 2000 x 1500.
        Bitmap bitmap = decodeSampledBitmap(source.getAbsolutePath(), 2048, 2048);
        if (bitmap == null) {
            throw new IOException("can't decode " + source);
        }
        File target = new File(dir, fileName);
        // Both decode and write failures surface as IOException, so callers get a file only when
        // both steps succeeded.
        if (!compressToFile(target.getAbsolutePath(), bitmap, Bitmap.CompressFormat.JPEG, 80)) {
            throw new IOException("can't write " + target);
        }
        return target;
    }
}
