/*
 * Editor actions the view calls on its presenter: inpainting, cancelling, erasing and the save
 * check.
 */
package magic;

import android.graphics.Bitmap;

import mvp.Presenter;

public interface MagicPresenterContract extends Presenter<MagicEditView> {

    void onMagicResult(String cachedPath, Bitmap bitmap);

    void cancelRequest();

    void onEraseClicked();

    boolean needsSave();
}
