/*
 * Runs on the UI thread after a background crop finishes. It shows loading, records the next-step
 * analytics event, and, for a usable bitmap, hands the bitmap, crop points and follow-up runnable
 * to a background SaveBitmapTask.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.Point;

import bolts.Continuation;
import bolts.Task;

class CropBitmapCallback implements Continuation<Bitmap, Object> {
    final CropPresenterImpl presenter;
    final Point[] points;
    final Runnable runnable;

    CropBitmapCallback(CropPresenterImpl presenterImpl, Point[] points, Runnable runnable) {
        this.presenter = presenterImpl;
        this.points = points;
        this.runnable = runnable;
    }

    @Override
    public Object then(Task<Bitmap> task) {
        presenter.view.showLoading();
        presenter.trackNextStep();
        Bitmap bitmap = task.getResult();
        if (bitmap != null && !bitmap.isRecycled()) {
            // Only edit type 0 saves; for any other type nothing is saved and the runnable never
            // runs.
            if (presenter.editType == 0) {
                Task.call(new SaveBitmapTask(this, bitmap), Task.BACKGROUND_EXECUTOR);
            }
        }
        return null;
    }
}
