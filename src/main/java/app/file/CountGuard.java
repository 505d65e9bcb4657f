/*
 * Exposes an int count, starting at zero, through synchronized reads.
 */
package app.file;

public class CountGuard {
    private volatile int count = 0;

    public synchronized int getCount() {
        return count;
    }

    public synchronized boolean isZero() {
        return count == 0;
    }

}
