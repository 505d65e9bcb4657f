/*
 * Contract between the crop screen and its presenter: the view reports readiness, border drags,
 * detect, confirm and back actions through these calls, and CropPresenterImpl implements each one.
 */
package app.crop;

import android.graphics.Point;

import com.ixvimex.localsmartcropper.LocalCropImageView;
import com.ellevik.scannerhd.scanner.data.project.model.Page;

import mvp.Presenter;

public interface CropPresenter extends Presenter<CropView> {

    void onCropViewReady(LocalCropImageView cropImageView);

    void saveAllPages();

    void onCropDone();

    void onBorderDragEnd(Point[] points);

    void onPageLoaded(Page page);

    void cropAndSave(Point[] points);

    void onDetectClick();

    void onResume();

    void cropAndSync(Point[] points);

    void onBack();

    void trackCropPageShown();
}
