/*
 * Methods the crop presenter uses to reach its screen: getting the edited preview bitmap and host
 * activity, and showing the image, border, detection state and save results.
 */
package crop2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;

import mvp.View2;

public interface CropPreviewView extends View2<CropPreviewContract> {
    Bitmap getPreviewBitmap();

    /**
     * 获取宿主 Activity
     */
    Activity getHostActivity();

    void showBorder(Point[] detectedPoints, boolean needsDetect);

    void showSaveFailed();

    void showImage(Bitmap bitmap, Point[] detectedPoints, boolean needsDetect, int pageIndex);

    void setDetecting(boolean needsDetect);

    void showSaveSuccess();
}
