/*
 * Describes one scanned page: its pageId, a type tag, an optional PageConfig of editing settings,
 * and one file path for each processed variant of the image. The two judgeAndGet methods and
 * getResultFilePathFaultTolerance choose which image file to use. They read the PageConfig, check
 * each candidate on disk, and fall back toward originFilePath when a variant is missing. clone
 * gives the copy its own PageConfig and shares everything else, and the class is Serializable, so
 * its fields form the stored shape of a page.
 */
package com.ellevik.scannerhd.scanner.data.project.model;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;

import logging.Logger;

import java.io.Serializable;
import java.util.List;

public class Page implements Serializable, Cloneable {

    /**
     * Fixed stream identifier; changing it makes Java deserialization of previously written Page
     * objects fail with InvalidClassException.
     */
    private static final long serialVersionUID = -6886700519902863740L;
    /**
     * 存放的路径
     */
    private String originFilePath;

    /**
     * 预处理后存放的路径
     */
    private String contentFilePath;

    /**
     * 预览图路径
     */
    private String previewFilePath;
    /**
     * 图片生成保存地址
     */
    private String resultFilePath;
    /**
     * ocr结果保存路径
     */
    private String ocrFilePath;

    /**
     * ai智能图保存地址
     */
    private String magicFilePath;

    /**
     * ai消除摩尔纹保存地址
     */
    private String deMoireFilePath;

    private String removeWatermarkTempPath;

    /**
     * AI翻译 原图路径
     */
    private String translationOriginPath;
    /**
     * AI翻译 图片重构路径
     */
    private String translationImagePath;

    /**
     * AI翻译 文本路径
     */
    private String translationTxtPath;

    /**
     * ai滤镜图路径
     */
    private String aiFilterFilePath;

    /**
     * 擦除手写笔记保存地址
     */
    private String wipeWritingFilePath;
    /**
     * ai标清图路径
     */
    private String enhanceHdFilePath;
    /**
     * 智能阴影路径
     */
    private String shadowFilePath;
    /**
     * scale缩小模式的滤镜路径
     */
    private String filterScaleFilePath;

    /**
     * ocr结果内容
     */
    private List<String> ocrContentList;

    /**
     * ocr表格保存路径
     */
    private String ocrExcelFilePath;

    /**
     * 借助ocr接口，表格中文件下载路径
     */
    private String ocrExcelFileDownloadPath;

    private String configFilePath;

    private String aiOriginPath;

    /**
     * Key by which ProjectDocDetail finds, replaces and deletes pages, and the value that
     * calibrationPages joins into the document's pages string.
     */
    private String pageId;

    /**
     * May be null; both judgeAndGet methods then return originFilePath without checking any other
     * path.
     */
    private PageConfig pageConfig;

    /**
     * Starts as TYPE_DEFAULT; setType accepts any int, not only the three TYPE_ constants below.
     */
    private int type = TYPE_DEFAULT;

    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_NATIVE_AD = 2;
    public static final int TYPE_ADD_PHOTO = 3;

    @Override
    public Page clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares the same path strings and the
        // same ocrContentList instance as the original.
        Page page = (Page) super.clone();
        // Only the config is replaced with its own clone, so edits to the copy's crop, rotation or
        // drawing list do not reach the original page's config.
        if (pageConfig != null) {
            // PageConfig.clone is protected and returns Object; it can be called here because both
            // classes share a package, and the cast is needed for the Object result.
            page.setPageConfig((PageConfig) pageConfig.clone());
        }
        return page;
    }

    public Page() {
    }

    public Page(String pageId) {
        this.pageId = pageId;
    }

    public String getAiFilterFilePath() {
        return aiFilterFilePath;
    }

    public String getAiOriginPath() {
        return aiOriginPath;
    }

    public String getConfigFilePath() {
        return configFilePath;
    }

    public String getContentFilePath() {
        return contentFilePath;
    }

    public String getDeMoireFilePath() {
        return deMoireFilePath;
    }

    public String getEnhanceHdFilePath() {
        return enhanceHdFilePath;
    }

    public String getFilterScaleFilePath() {
        return filterScaleFilePath;
    }

    public String getMagicFilePath() {
        return magicFilePath;
    }

    public List<String> getOcrContentList() {
        return ocrContentList;
    }

    public String getOcrExcelFileDownloadPath() {
        return ocrExcelFileDownloadPath;
    }

    public String getOcrExcelFilePath() {
        return ocrExcelFilePath;
    }

    public String getOcrFilePath() {
        return ocrFilePath;
    }

    public String getOriginFilePath() {
        return originFilePath;
    }

    public PageConfig getPageConfig() {
        return pageConfig;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPreviewFilePath() {
        return previewFilePath;
    }

    public String getRemoveWatermarkTempPath() {
        return removeWatermarkTempPath;
    }

    public String getResultFilePath() {
        return resultFilePath;
    }

    /**
     * 结果图不存在时依次退回到预处理图、原图
     *
     * @return 可用的图片路径
     */
    public String getResultFilePathFaultTolerance() {
        // The order is result, then content, then origin, and the origin path is returned without
        // an existence check, so a caller can still get a path to a missing file. Example: if the
        // result file is deleted but the content file is present, this gives contentFilePath.
        String result = resultFilePath;
        if (!FileUtils.isFileExists(result)) {
            Logger.warn("getResultFilePathFaultTolerance resultFilePath not exists>warn!");
            result = contentFilePath;
            if (!FileUtils.isFileExists(result)) {
                Logger.warn("getResultFilePathFaultTolerance contentFilePath not exists>warn!");
                result = originFilePath;
            }
        }
        return result;
    }

    public String getShadowFilePath() {
        return shadowFilePath;
    }

    public String getTranslationImagePath() {
        return translationImagePath;
    }

    public String getTranslationOriginPath() {
        return translationOriginPath;
    }

    public String getTranslationTxtPath() {
        return translationTxtPath;
    }

    public int getType() {
        return type;
    }

    public String getWipeWritingFilePath() {
        return wipeWritingFilePath;
    }

    /**
     * Picks the AI smart-mode output when contentType is 1 and that file exists. Otherwise it
     * picks the AI filter output when the filter matches the AI_FILTER type and that file exists,
     * then contentFilePath if it exists, then originFilePath. A missing file falls through, so
     * contentType 1 with a deleted magic file still reaches the filter and content checks.
     */
    public String judgeAndGetContentImgPath() {
        if (pageConfig == null) {
            return originFilePath;
        }
        //1.ai 智能模式
        if (pageConfig.getContentType() == 1 && FileUtils.isFileExists(magicFilePath)) {
            return magicFilePath;
        }
        //2.ai 滤镜模式
        if (ColorFilterTypeEnum.AI_FILTER.getColorType().equals(pageConfig.getFilter()) && FileUtils.isFileExists(aiFilterFilePath)) {
            return aiFilterFilePath;
        }
        String result = contentFilePath;
        if (!FileUtils.isFileExists(result)) {
            Logger.warn("getContentFilePathFaultTolerance contentFilePath not exists>warn!");
            result = originFilePath;
        }
        return result;
    }

    /**
     * Values 2, 1, 3 and 4 select the demoire, wipe-writing, shadow and enhance outputs. Type 0,
     * an unknown type, or a selected output missing on disk all return originFilePath, and this
     * method never falls back to contentFilePath. Example: type 3 with no shadow file gives
     * originFilePath.
     */
    public String judgeAndGetStartImgPath() {
        if (pageConfig == null) {
            return originFilePath;
        }
        // Read once through the getter, which turns the older boolean flags into 2 or 1 when the
        // stored type is 0.
        int advanceFilterType = pageConfig.getAdvanceFilterType();
        //ai消除摩尔纹模式
        if (advanceFilterType == 2 && FileUtils.isFileExists(deMoireFilePath)) {
            return deMoireFilePath;
        }

        //ai擦除手写
        if (advanceFilterType == 1 && FileUtils.isFileExists(wipeWritingFilePath)) {
            return wipeWritingFilePath;
        }

        //ai去除阴影
        if (advanceFilterType == 3 && FileUtils.isFileExists(shadowFilePath)) {
            return shadowFilePath;
        }
        //ai增强滤镜
        if (advanceFilterType == 4 && FileUtils.isFileExists(enhanceHdFilePath)) {
            return enhanceHdFilePath;
        }
        return originFilePath;
    }

    public void setAiFilterFilePath(String aiFilterFilePath) {
        this.aiFilterFilePath = aiFilterFilePath;
    }

    public void setAiOriginPath(String aiOriginPath) {
        this.aiOriginPath = aiOriginPath;
    }

    public void setConfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    public void setContentFilePath(String contentFilePath) {
        this.contentFilePath = contentFilePath;
    }

    public void setDeMoireFilePath(String deMoireFilePath) {
        this.deMoireFilePath = deMoireFilePath;
    }

    public void setEnhanceHdFilePath(String enhanceHdFilePath) {
        this.enhanceHdFilePath = enhanceHdFilePath;
    }

    public void setFilterScaleFilePath(String filterScaleFilePath) {
        this.filterScaleFilePath = filterScaleFilePath;
    }

    public void setMagicFilePath(String magicFilePath) {
        this.magicFilePath = magicFilePath;
    }

    public void setOcrContentList(List<String> ocrContentList) {
        this.ocrContentList = ocrContentList;
    }

    public void setOcrExcelFileDownloadPath(String ocrExcelFileDownloadPath) {
        this.ocrExcelFileDownloadPath = ocrExcelFileDownloadPath;
    }

    public void setOcrExcelFilePath(String ocrExcelFilePath) {
        this.ocrExcelFilePath = ocrExcelFilePath;
    }

    public void setOcrFilePath(String ocrFilePath) {
        this.ocrFilePath = ocrFilePath;
    }

    public void setOriginFilePath(String originFilePath) {
        this.originFilePath = originFilePath;
    }

    /**
     * clone attaches the copied config through this setter; the config is kept by reference.
     */
    public void setPageConfig(PageConfig pageConfig) {
        this.pageConfig = pageConfig;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setPreviewFilePath(String previewFilePath) {
        this.previewFilePath = previewFilePath;
    }

    public void setRemoveWatermarkTempPath(String removeWatermarkTempPath) {
        this.removeWatermarkTempPath = removeWatermarkTempPath;
    }

    /**
     * getResultFilePathFaultTolerance checks this path before falling back.
     */
    public void setResultFilePath(String resultFilePath) {
        this.resultFilePath = resultFilePath;
    }

    public void setShadowFilePath(String shadowFilePath) {
        this.shadowFilePath = shadowFilePath;
    }

    public void setTranslationImagePath(String translationImagePath) {
        this.translationImagePath = translationImagePath;
    }

    public void setTranslationOriginPath(String translationOriginPath) {
        this.translationOriginPath = translationOriginPath;
    }

    public void setTranslationTxtPath(String translationTxtPath) {
        this.translationTxtPath = translationTxtPath;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWipeWritingFilePath(String wipeWritingFilePath) {
        this.wipeWritingFilePath = wipeWritingFilePath;
    }
}
