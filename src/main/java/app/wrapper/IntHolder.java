/*
 * Holds an int value; the package-private field lets same-package code modify it.
 */
package app.wrapper;

public class IntHolder {
    int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
