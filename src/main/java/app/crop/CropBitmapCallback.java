package app.crop;

import android.graphics.Bitmap;
import android.graphics.Point;

import o0.f_2;
import o0.g_2;

/**
 * Runs when the crop finishes. It tracks the next-step click, then saves the bitmap only for edit
 * type 0; a null or recycled result is never saved.
 */
class CropBitmapCallback implements f_2<Bitmap, Object> {
    final CropPresenterImpl presenter;
    final Point[] points;
    final Runnable runnable;

    CropBitmapCallback(CropPresenterImpl presenterImpl, Point[] points, Runnable runnable) {
        this.presenter = presenterImpl;
        this.points = points;
        this.runnable = runnable;
    }

    @Override
    public Object a(g_2<Bitmap> task) {
        ((CropView) presenter.view).showLoading();
        presenter.trackNextStep();
        Bitmap bitmap = task.s();
        if (bitmap != null && !bitmap.isRecycled()) {
            if (presenter.editType == 0) {
                g_2.d(new SaveBitmapTask(this, bitmap), g_2.i);
            }
        }
        return null;
    }
}
