/*
 * Holds one int set at construction and offers it read-only.
 */
package app.wrapper;

public class IntBox {
    private int value;

    public IntBox(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
