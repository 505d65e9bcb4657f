/*
 * Common base for entries in the scanner's file list. It holds an int tag for the kind of entry, a
 * string identifier that directory and document subclasses keep equal to their own identifier, and
 * a checked flag.
 */
package com.ellevik.scannerhd.scanner.data.project.database.pojo;

import com.ellevik.scannerhd.core.base.search.BaseSearchData;

public class BaseScannerPojo extends BaseSearchData {
    /**
     * Kind tags stored in mPojoType. The subclasses set 1 for directories, 2 for documents and 4
     * for ads.
     */
    public static final int POJO_TYPE_DEFAULT_FOOTER = 3;
    public static final int POJO_TYPE_AD = 4;
    public static final int POJO_TYPE_HEADER_ACTIVITY = 5;
    public static final int POJO_TYPE_DIR = 1;
    public static final int POJO_TYPE_PROJECT = 2;
    /**
     * Separator used when page ids are joined into one string, as
     * ScannerDocumentPojo.calibrationPages does.
     */
    public static final String PAGES_SLIT_STR = ",";
    public static final int SEARCH_KEY_TITLE = 1;
    protected int mPojoType;
    /**
     * Starts empty, so the getter returns a non-null string until an identifier is set.
     */
    protected String mTempIdentifier = "";
    private boolean isCheck;

    public int getmPojoType() {
        return mPojoType;
    }

    public String getmTempIdentifier() {
        return mTempIdentifier;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setmPojoType(int mPojoType) {
        this.mPojoType = mPojoType;
    }

    public void setmTempIdentifier(String mTempIdentifier) {
        this.mTempIdentifier = mTempIdentifier;
    }
}
