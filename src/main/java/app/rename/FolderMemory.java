/*
 * A lazily created, process-wide counter with increment, decrement and read. clear() drops the
 * instance, so the next getInstance() starts again from zero.
 */
package app.rename;

import logging.Logger;

public class FolderMemory {

    private static FolderMemory instance;

    public static void clear() {
        Logger.debug("FolderProjectMemory","clear");
        instance = null;
    }


    public static FolderMemory getInstance() {
        if (instance == null) {
            synchronized (FolderMemory.class) {
                if (instance == null) {
                    instance = new FolderMemory();
                }
            }
        }
        return instance;
    }

    /**
     * Starts at 0 for each new instance and has no lower bound, so decrement can make it negative.
     */
    private int count = 0;

    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }


    public void decrement() {
        count--;
    }
}
