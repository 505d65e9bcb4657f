/*
 * One category of supported translation languages: the category's name and the TranslationLanguage
 * rows listed under it.
 */
package com.ellevik.scannerhd.scanner.request.entity;

import java.util.List;

/**
 * 翻译支持的语言，按分类
 */
public class TranslationLanguageResult {

    private String category;
    private List<TranslationLanguage> list;

    public String getCategory() {
        return category;
    }

    public List<TranslationLanguage> getList() {
        return list;
    }
}
