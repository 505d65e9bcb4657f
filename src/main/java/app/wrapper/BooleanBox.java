/*
 * Holds one boolean set at construction and exposes it read-only.
 */
package app.wrapper;

public class BooleanBox {
    private boolean flag;

    public BooleanBox(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
