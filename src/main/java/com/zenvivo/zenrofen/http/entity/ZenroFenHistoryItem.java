package com.zenvivo.zenrofen.http.entity;

/**
 * One animated picture of a generation; result_img is its address once status leaves 1
 * (generating).
 */
public class ZenroFenHistoryItem {

    private String item_id;
    private String result_img;
    private int status;

    public String getItem_id() {
        return item_id;
    }

    public String getResult_img() {
        return result_img;
    }

    public boolean isGenerating() {
        return status == 1;
    }
}
