/*
 * Declares the UI the presenter drives: rendered bitmaps, watermark and signature lists, tool
 * states, toasts and the document title. It also exposes getActivity15 and getPreviewContainer,
 * which the presenter uses as the context for launching screens and as the anchor for the crop
 * guide.
 */
package doodle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.SignDrawingObj;

import java.util.List;

import mvp.View2;

public interface DoodlePicView extends View2<DoodlePicPresenterContract> {
    void setCanvasSize(int defaultFontSize, int defaultTrackingSize);

    ViewGroup getPreviewContainer();

    void showWaterMarkList(List<WaterMark> waterMarks, WaterMark selectedMark);

    void showBitmap(Bitmap bitmap);

    void setHighlightChecked(boolean checked);

    void setPenEnabled(boolean checked);

    void addSignatureDrawing(SignDrawingObj signDrawingObj, Bitmap bitmap);

    void showSignatureList(List<Signature> signatures);

    void setRedoEnabled(boolean enable);

    /**
     * success is true when the original merged bitmap is non-null. The presenter sends this only
     * while no preview is shown.
     */
    void onPictureCreated(boolean success, boolean finishOnSuccess);

    void setShapeChecked(boolean checked);

    Activity getActivity15();

    boolean isPreviewShown();

    void showToast(String content);

    void showWaterMarkText(String watermarkText);

    void setWaterMarkList(List<WaterMark> waterMarks);

    void removeWaterMark(WaterMark projectWaterMark);

    void onDocumentSaved(ProjectDocDetail projectDocDetail);

    void setDocTitle(String title);
}
