/*
 * Background step that passes the cropped bitmap, together with the callback's stored points and
 * runnable, to the presenter's savePageBitmap, which runs that runnable only after a successful
 * save.
 */
package app.crop;

import android.graphics.Bitmap;

import java.util.concurrent.Callable;

class SaveBitmapTask implements Callable<Object> {
    final CropBitmapCallback callback;
    final Bitmap bitmap;

    SaveBitmapTask(CropBitmapCallback cropCallback, Bitmap bitmap) {
        this.callback = cropCallback;
        this.bitmap = bitmap;
    }

    @Override
    public Object call() {
        callback.presenter.savePageBitmap(this.bitmap, this.callback.points, this.callback.runnable);
        return null;
    }
}
