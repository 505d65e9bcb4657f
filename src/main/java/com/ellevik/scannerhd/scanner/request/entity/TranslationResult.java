package com.ellevik.scannerhd.scanner.request.entity;

public class TranslationResult {

    /**
     * The translated picture, Base64-encoded.
     */
    String file;

    /**
     * The text recognized on the picture.
     */
    String fromText;

    /**
     * The recognized text, translated.
     */
    String toText;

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
