/*
 * Holds an int count set at construction; same-package code may change the field directly.
 */
package app.wrapper;

public class CountHolder {
    int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
