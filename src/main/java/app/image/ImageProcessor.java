package app.image;

import android.graphics.Bitmap;

public interface ImageProcessor {

    /**
     * 把两张位图的颜色按比例相融成一张图
     */
    void blend(final Bitmap base, final Bitmap params);

    /**
     * 对图片进行放大缩小的处理
     *
     * @param src   原图
     * @param scale 缩放的比例
     */
    Bitmap scale(Bitmap src, double scale);

    /**
     * 做一些适当的资源释放
     */
    void release();

}
