/*
 * Holds an image translation's answer: the translated page image, plus the recognized source text
 * and its translation.
 */
package com.ellevik.scannerhd.scanner.request.entity;

/**
 * 图片翻译返回的数据
 */
public class TranslationResult {

    /**
     * The translated page image, Base64 encoded.
     */
    private String file;
    private String fromText;
    private String toText;

    public String getFile() {
        return file;
    }

    public String getFromText() {
        return fromText;
    }

    public String getToText() {
        return toText;
    }
}
