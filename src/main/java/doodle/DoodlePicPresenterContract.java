/*
 * Declares what the doodle edit view may ask of its presenter: tool toggles, watermark and
 * signature handling, saving the drawing, crop-box touches, document naming and export.
 * DoodlePicPresenter is the implementation in this package.
 */
package doodle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;

import java.util.List;

import mvp.Presenter;

import drawing.DoodleItem;

public interface DoodlePicPresenterContract extends Presenter<DoodlePicView> {
    void addSignature();

    /**
     * 修改文字水印之间的间距
     *
     * @param tracking 文字之间的间距
     * @param leading  文字行之间的距离
     */
    void setWaterMarkSpacing(int tracking, int leading);

    void saveDrawingInfo(List<DoodleItem> drawingObjList, Bitmap mergedBmp);

    /**
     * 修改文字水印的大小
     *
     * @param size 文字大小
     */
    void setWaterMarkFontSize(int size);

    void addTextWaterMark();

    void insertSignature(Signature signature);

    void refreshWaterMark(WaterMark watermark);

    Page getPage();

    void addWaterMarkText(String watermarkText);

    void toggleHighlight();

    void togglePen();

    boolean isEditMode();

    void toggleShape();

    void renameDocument(Activity context, String title);

    /**
     * Takes touch coordinates relative to previewContainer and opens batch crop when they fall
     * inside one of the two crop boxes.
     */
    void onCropAreaTouch(MotionEvent event, View previewContainer);

    void exportDocument(int projectId, Context context);

    String getDocName();

    String getTitle();

    void onSignatureChanged(Signature signature);

    void deleteSignature(Signature signature, int position);

    Bitmap getMergedBitmap();

    void addAdWaterMark();

    float getTrackingSize();

    /**
     * DoodlePicPresenter always returns true and acts only in edit mode; the flag is passed on to
     * picture creation.
     */
    boolean startOcr(boolean isFinishActivityOnSaveSuccess);

    void loadSignatureList();

    void deleteWaterMark(WaterMark waterMark, int position);

    int getFontSize();
}
