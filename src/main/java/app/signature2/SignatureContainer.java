/*
 * Holds one Signature given at construction and exposes it read-only; it has no setter.
 */
package app.signature2;

import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;

public class SignatureContainer {
    private Signature signature;

    public SignatureContainer(Signature sig) {
        this.signature = sig;
    }

    public Signature getSignature() {
        return signature;
    }
}
