/*
 * Operations the crop presenter calls on its screen: showing the image with an optional four-point
 * border, drawing detected borders, toggling the detect, confirm, edit and adjust controls,
 * rotation, tips, navigation and access to the host Activity.
 */
package app.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;

import mvp.View2;

public interface CropView extends View2<CropPresenter> {

    void showTip(String tip);

    void navigateNext();

    void setAdjustEnabled(boolean enabled);

    void onMultiPageSaveFailed();

    void onMultiPageSaved();

    void setEditVisible(boolean visible);

    void setDetectVisible(boolean visible);

    void setConfirmVisible(boolean visible);

    void showBorder(Point[] points, boolean draw);

    void setBorderValid(boolean valid);

    void setManualMode(boolean manual);

    void finishCrop();

    Activity getHostActivity();

    void showCropImage(Bitmap bmp, Point[] points, boolean showDetectBtn);

    void setRotation(int angle);
}
