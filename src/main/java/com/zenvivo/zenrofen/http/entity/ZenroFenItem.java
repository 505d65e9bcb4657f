package com.zenvivo.zenrofen.http.entity;

/**
 * One animation style of the gallery: its sample picture and thumbnail.
 */
public class ZenroFenItem {

    private String img;
    private String thumb;

    public String getImg() {
        return img;
    }

    public String getThumb() {
        return thumb;
    }
}
