/*
 * Operations the page-edit screen asks of its presenter: scrolling, switching and refreshing
 * pages, saving drawn items together with a bitmap, and enabling doodling. It also covers undo and
 * redo, adding or updating watermarks and signatures, clearing the selection, and reading the
 * current rotation and scale. It is paired with PageEditView through Presenter.
 */
package doodle.presenter;

import android.graphics.Bitmap;

import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;

import drawing.DoodleItem;

import mvp.Presenter;

import java.util.List;

public interface PageEditPresenter extends Presenter<PageEditView> {
    void scrollTo(int endX, int endY);

    void saveDrawings(List<DoodleItem> itemDatas, Bitmap bitmap);

    void setCurrentPage(int currentIndex);

    float getRotation();

    void refreshPage();

    void save();

    boolean setDoodleEnabled(boolean enabled);

    void showMessage(String message);

    void showLoading();

    void undo();

    void redo();

    void addWaterMark(WaterMark waterMark);

    void updateWaterMark(WaterMark waterMark, int currentPageIndex);

    void addSignature(Signature _sign);

    void updateSignature(Signature _sign);

    void updateSignatureAt(Signature selected, int index);

    void clearSelection();

    float getScale();

    void addLocalSignature();

}
