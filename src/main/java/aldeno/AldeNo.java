/*
 * Process-wide holder for a move id, a list of scanner documents and a counter, reached through
 * getInstance and reset by clear. clear drops the instance, so the next getInstance builds a fresh
 * one with count 0 and null fields. References taken before clear keep using the old object.
 */
package aldeno;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;

import java.util.List;

import logging.Logger;

public class AldeNo {
    private static AldeNo instance;
    private String moveId;
    private List<ScannerDocumentPojo> documents;
    private int count;

    public static void clear() {
        Logger.debug("AldeNo", "clear");
        instance = null;
    }

    /**
     * Double-checked creation under the class lock, so only the first caller that finds no
     * instance creates one.
     */
    public static AldeNo getInstance() {
        if (instance == null) {
            synchronized (AldeNo.class) {
                if (instance == null) {
                    instance = new AldeNo();
                }
            }
        }
        return instance;
    }

    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public String getMoveId() {
        return moveId;
    }

    public List<ScannerDocumentPojo> getDocuments() {
        return documents;
    }

    /**
     * There is no lower bound, so count can go below zero.
     */
    public void decrement() {
        count--;
    }


    public void setMoveId(String moveId) {
        this.moveId = moveId;
    }

    public void setDocuments(List<ScannerDocumentPojo> documents) {
        this.documents = documents;
    }
}
