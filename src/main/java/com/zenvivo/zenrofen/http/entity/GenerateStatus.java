package com.zenvivo.zenrofen.http.entity;

/**
 * The user's generation state: status 1 while a picture is being animated.
 */
public class GenerateStatus {

    private int status;

    public int getStatus() {
        return status;
    }
}
