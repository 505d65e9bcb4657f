package addsignature;

import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;

import mvp.View2;

/**
 * View side of the new-signature page.
 */
public interface AddSignatureView extends View2<AddSignaturePresenter> {
    void onSaveSuccess(Signature signature);
}
