package com.zenvivo.zenrofen.http.entity;

import java.util.List;

/**
 * One generation: the day it was asked for and the animated pictures it gave.
 */
public class ZenroFenResult {

    private String created_at;
    private List<ZenroFenHistoryItem> animate_result;

    public String getCreated_at() {
        return created_at;
    }

    public List<ZenroFenHistoryItem> getAnimate_result() {
        return animate_result;
    }
}
