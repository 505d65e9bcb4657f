/*
 * Draws a repeated, rotated text watermark over a bitmap. createWaterMark stores a trimmed copy of
 * the given WaterMark settings for getWaterMark and passes those values to drawWaterMarkText.
 * drawWaterMarkText tiles the text in staggered rows across an area larger than the bitmap. Text
 * size, tracking and leading are multiplied by a static scale that is set once, at class load,
 * from available memory.
 */
package app.export.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;

import app.file.ScreenUtils;
import logging.Logger;
import util.MemoryUtils;

/**
 * @Description: 水印创建相关类
 */
public class WaterMarkCreator {

    private static final String TAG = "WaterMarkCreator";

    /**
     * Holds the last settings applied, or null after a call with empty text; getWaterMark returns
     * it.
     */
    private WaterMark watermark;
    private Bitmap bitmap;
    private static double scale = 1;

    static {
        scale = MemoryUtils.hasEnoughMemory()
                ? 3.70042194092827
                : 2.220464135021097;
    }

    public static void drawWaterMarkText(Canvas canvas, int bitmapWidth, int bitmapHeigth, String watermarkString, Context context,
                                       float textSize, int tracking, int leading, int color, float angle) {

        float scaledFontSize = (float) scale * textSize;
        // Tracking and leading grow by the same factor as the text size, truncated to whole
        // pixels. For example, size 20 with tracking 10 gives 74 px text and
        // 37 px tracking.
        tracking = (int) (scale * tracking);
        leading = (int) (scale * leading);

        if (watermarkString == null){
            watermarkString = "";
        }

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setTextSize(scaledFontSize);

        canvas.save();
        // The canvas turns about its origin, so the rows are laid over an enlarged area that
        // starts left of and above the bitmap, so that the area still covers the bitmap after
        // rotation.
        canvas.rotate(-angle);
        float mWaterMaskWidth = paint.measureText(watermarkString); //文字宽度


        // For example, a 1000x1000 bitmap gives bWidth and bHeight of 1500, xMax of 750 + 1299 +
        // 30 = 2079 and yMax of 2079, and each row starts at x = -870.
        int bHeight = (int) (1.5 * bitmapHeigth);
        int bWidth = (int) (1.5 * bitmapWidth);

        int xMax = (int) (bHeight * 0.5 + (bWidth * 0.866)) + 30;
        int yMax = (int) (bHeight * 0.866 + (bWidth * 0.5)) + 30;

        int srcOrimWaterMaskHeight = ScreenUtils.dpToPx(context, 30);

        int row = 0;
        //文本水印
        for (int y = -srcOrimWaterMaskHeight; y <= yMax;) {
            float x = bHeight * -0.58f;
            // every other row is shifted by one text width
            float rowOffset = (row % 2) * mWaterMaskWidth;
            for (x += rowOffset; x < xMax; x += mWaterMaskWidth + tracking) {
                canvas.drawText(watermarkString, x, y, paint);
            }
            y += scaledFontSize + leading;
            row++;
        }
    }

    private void drawWaterMark(Bitmap bitmap, String watermarkString, Context context,
                               float watermarkSize, int watermarkTracking, int watermarkLeading, int mWaterMarkColor, float mWatermarkAngle) {

        Canvas canvas = new Canvas(bitmap);
        drawWaterMarkText(canvas, bitmap.getWidth(), bitmap.getHeight(), watermarkString, context,
                watermarkSize, watermarkTracking, watermarkLeading, mWaterMarkColor, mWatermarkAngle);

    }

    /**
     * Draws the watermark on {@code bmp}, or on a copy of it when {@code needCopy} is true.
     */
    public Bitmap createWaterMark(Bitmap bmp, WaterMark waterMark, boolean needCopy) {
        // A null WaterMark returns bmp unchanged and leaves the stored state as it was. Empty text
        // clears the stored watermark.
        if (waterMark == null) {
            return bmp;
        }
        this.bitmap = bmp;

        if (TextUtils.isEmpty(waterMark.getText())) {
            this.watermark = null;
            return bmp;
        }
        if (watermark == null) {
            watermark = new WaterMark();
        }
        watermark.setText(waterMark.getText().trim()); //需要进行trim
        watermark.setLeading(waterMark.getLeading());
        watermark.setColor(waterMark.getColor());
        watermark.setTracking(waterMark.getTracking());
        watermark.setFontSize(waterMark.getFontSize());
        watermark.setAngle(waterMark.getAngle());


        Logger.debug(TAG, "font size:."+waterMark.getFontSize() +" : tracking:" + waterMark.getTracking());
        Logger.debug(TAG, "font size:." + watermark.getFontSize() + " : tracking:" + watermark.getTracking());

        // Without needCopy, the caller's bitmap is drawn on in place.
        Bitmap needDrawWatermarkBmp = bmp;
        if (needCopy) {
            needDrawWatermarkBmp = bmp.copy(bmp.getConfig(), true);
        }

        // If drawing throws, the trace is printed and the original bmp is returned, because
        // this.bitmap is replaced only after drawing completes.
        try {
            // The text drawn is the caller's untrimmed text; the other values come from the stored
            // copy.
            drawWaterMark(
                            needDrawWatermarkBmp, waterMark.getText(),
                            BaseApplication.getInstance(),
                            watermark.getFontSize(), (int) watermark.getTracking(),
                            (int) watermark.getLeading(), watermark.getColor(),
                            watermark.getAngle());

            if (needDrawWatermarkBmp != null ) {
                this.bitmap = needDrawWatermarkBmp;
            }

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return bitmap;
    }

    public WaterMark getWaterMark() {
        return watermark;
    }
}
