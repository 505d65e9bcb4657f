/*
 * Signature list contract: a query fills the view, a pick hands one signature on, and a removal
 * works by list position.
 */
package signaturelist;

import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;

import mvp.Presenter;

/**
 * Loads, picks and removes saved signatures.
 */
public interface SignatureListPresenter extends Presenter<SignatureListView> {
    void querySignatures();

    void selectSignature(Signature signature, int position);

    void removeSignature(int position);
}
