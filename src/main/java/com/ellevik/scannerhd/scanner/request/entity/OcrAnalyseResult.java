package com.ellevik.scannerhd.scanner.request.entity;

import java.util.List;

/**
 * 批量OCR识别返回的数据
 */
public class OcrAnalyseResult {

    /**
     * The recognized text of the image, one entry a line.
     */
    private List<String> ocrResultList;

    public List<String> getOcrResultList() {
        return ocrResultList;
    }
}
