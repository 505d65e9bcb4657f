/*
 * Holds a String value; the package-private field lets same-package code overwrite it.
 */
package app.wrapper;

public class StringHolder {
    String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
