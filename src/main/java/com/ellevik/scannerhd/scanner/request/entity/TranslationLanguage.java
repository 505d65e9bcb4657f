package com.ellevik.scannerhd.scanner.request.entity;

/**
 * 翻译语言。type 0 is a language row, 1 a category header whose name is in language.
 */
public class TranslationLanguage {

    private int type;
    private String language;
    private String code;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCode() {
        return code;
    }
}
