/*
 * Wraps an Android Bundle reference given at construction; the reference cannot be replaced
 * afterward.
 */
package app.wrapper;

import android.os.Bundle;

public class BundleBox {
    private Bundle bundle;

    public BundleBox(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
