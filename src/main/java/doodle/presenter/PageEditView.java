/*
 * Callbacks the page-edit presenter uses to drive its screen: loading and progress state, page
 * lock, title, canvas size and preview bitmap. They also cover watermark and signature lists,
 * placed signature drawings, undo/redo buttons, and toast or error messages. It is paired with
 * PageEditPresenter through View2 and exposes the host Activity.
 */
package doodle.presenter;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.SignDrawingObj;

import java.util.List;

import mvp.View2;

public interface PageEditView extends View2<PageEditPresenter> {
    void setLoading(boolean state);

    void setPageLocked(boolean state);

    void showWaterMarkList(List<WaterMark> waterMarks);

    void setCanvasSize(int width, int height);

    void showSignatures(List<Signature> signatures);

    void setProgress(int percent);

    void setTitle(String title);

    void addSignDrawing(SignDrawingObj signDrawingObj, Bitmap bitmap);

    void setPreviewBitmap(Bitmap preBitmap);

    Activity getHostActivity();

    void setUndoRedoEnabled(boolean undoEnabled, boolean redoEnabled);

    void removeWaterMark(WaterMark selected);

    void setWaterMarks(List<WaterMark> waterMarks, WaterMark currentSelWater);

    void showToast(String message);

    void showError(String message);

    void setUndoEnabled(boolean state);

    void setRedoEnabled(boolean state);

    Activity getActivity();

    /**
     * Takes two separate flags, one for whether editing is enabled and one for whether
     * initialization succeeded.
     */
    void onInitComplete(boolean isEnabled, boolean isInitSuccess);

    void showToast3(String value);


}
