/*
 * Contract for turning a drawn signature bitmap into a stored signature.
 */
package addsignature;

import android.content.Context;
import android.graphics.Bitmap;

import mvp.Presenter;

/**
 * Saves a drawn signature.
 */
public interface AddSignaturePresenter extends Presenter<AddSignatureView> {
    void saveSignature(Context context, Bitmap signatureBitmap);
}
