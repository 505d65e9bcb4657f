/*
 * Screen side of the signature list: it takes the whole list, drops one row by position, and
 * closes itself after a pick.
 */
package signaturelist;

import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;

import java.util.List;

import mvp.View2;

/**
 * View side of the saved-signature list.
 */
public interface SignatureListView extends View2<SignatureListPresenter> {
    void showSignatures(List<Signature> signatures);

    void deleteSignature(int position);

    void closePage();
}
