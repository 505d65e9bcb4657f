/*
 * Extends the stored document record with an ordered in-memory list of Page objects and the
 * document's OCR text. Pages are looked up, added, replaced and removed by id or by position.
 * calibrationPages writes the list's ids back into the record's pages string through setPages.
 * clone and pojo2Detail both copy by writing JSON and parsing it back with a Gson that uses
 * DrawingObjDeserializer for List<BaseDrawingObj>, and two static helpers map a capture mode or a
 * scan type string to a project type number.
 */
package com.ellevik.scannerhd.scanner.data.project.model;

import android.text.TextUtils;

import app.drawing.json.DrawingObjDeserializer;

import app.file.CollectionUtils;

import app.gson.GsonUtils;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;

import logging.Logger;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProjectDocDetail extends ScannerDocumentPojo implements Serializable {
    private static final long serialVersionUID = -7373955154475070695L;

    private List<String> ocrContentList;
    private List<Page> pageList;


    /**
     * Linear search for the first page whose id equals pageId, so when ids repeat the later pages
     * are never found; an empty list, an empty id or no match all give null.
     */
    public Page findPage(String pageId) {
        Page result = null;
        if (CollectionUtils.isNotEmpty(pageList)) {
            if (!TextUtils.isEmpty(pageId)) {
                for (Page page : pageList) {
                    if (pageId.equals(page.getPageId())) {
                        result = page;
                        break;
                    }
                }
            } else {
                Logger.debug("findPage pageId is null>error!");
            }
        } else {
            Logger.debug("findPage pageList is null>error!");
        }
        return result;
    }

    public static Page findPage(List<Page> pageList, String pageId) {
        Page result = null;
        if (CollectionUtils.isNotEmpty(pageList)) {
            if (!TextUtils.isEmpty(pageId)) {
                for (Page page : pageList) {
                    if (pageId.equals(page.getPageId())) {
                        result = page;
                        break;
                    }
                }
            } else {
                Logger.debug("findPage pageId is null>error!");
            }
        } else {
            Logger.debug("findPage pageList is null>error!");
        }
        return result;
    }

    /**
     * Deep copy by JSON round trip: every Page and PageConfig in the result is a new object, and
     * anything Gson skips, such as the transient PageConfig.pointList, is null in the copy.
     */
    @Override
    public ProjectDocDetail clone() {
        Type type = new TypeToken<List<BaseDrawingObj>>() {
        }.getType();
        // Registering DrawingObjDeserializer for List<BaseDrawingObj> lets it, rather than plain
        // reflection, parse the drawings inside each PageConfig.
        Gson gson = GsonUtils.getCustomGson("project_document_gson", type, new DrawingObjDeserializer());
        return gson.fromJson(gson.toJson(this), ProjectDocDetail.class);
    }

    /**
     * 1：证件；2：表格；3：ocr；4：长图；5：手写擦除
     */
    public static int getProjectTypeByCaptureMode(int captureMode) {
        int result = 0;
        switch (captureMode) {
            case 1:
                //证件模式
                result = 1;
                break;
            case 3:
                result = 2;
                break;
            case 4:
                result = 3;
                break;
            case 5:
                result = 4;
                break;
            case 6:
                //手写擦除
                result = 5;
                break;
            case 7:
                result = 6;
                break;
        }
        return result;
    }

    /**
     * A switch on a String throws NullPointerException for a null scanType. The mapping is id_card
     * 1, excel 2, ocr 3, capture_screen 4 and wipe_writing 5; translation and unknown strings give
     * 0.
     */
    public static int getProjectTypeByPageConfigScanType(String scanType) {
        int result = 0;
        switch (scanType) {
            case PageConfig.SCAN_TYPE_CAPTURE_SCREEN:
                result = 4;
                break;
            case PageConfig.SCAN_TYPE_EXCEL:
                result = 2;
                break;
            case PageConfig.SCAN_TYPE_OCR:
                result = 3;
                break;
            case PageConfig.SCAN_TYPE_IDCARD:
                result = 1;
                break;
            case PageConfig.SCAN_TYPE_WIPE_WRITING:
                result = 5;
                break;
            case PageConfig.SCAN_TYPE_DEFAULT:
            default:
                result = 0;
        }
        return result;
    }

    /**
     * Gson writes the runtime class of pojo, so a plain ScannerDocumentPojo yields a detail whose
     * pageList and ocrContentList are null, while a ProjectDocDetail passed in keeps its pages.
     */
    public static ProjectDocDetail pojo2Detail(ScannerDocumentPojo pojo) {
        if (pojo == null) {
            Logger.debug("pojo2Detail pojo is null>error!");
            return null;
        }
        Type type = new TypeToken<List<BaseDrawingObj>>() {
        }.getType();
        Gson gson = GsonUtils.getCustomGson("project_document_gson", type, new DrawingObjDeserializer());
        return gson.fromJson(gson.toJson(pojo), ProjectDocDetail.class);

    }


    /**
     * Creates the list even for empty input, so pageList is non-null afterwards; pages are
     * appended in order and repeated ids are not checked.
     */
    public void addPageList(List<Page> pageList) {
        if (this.pageList == null) {
            this.pageList = new ArrayList<>();
        }
        if (CollectionUtils.isNotEmpty(pageList)) {
            this.pageList.addAll(pageList);
        }
    }


    /**
     * Rebuilds the pages string from the current list order: ids a, b, c give "a,b,c", and an
     * empty list gives an empty string. The add, delete and replace methods here leave that string
     * alone, so calling this is what brings it in line with pageList.
     */
    public void calibrationPages() {
        if (CollectionUtils.isNotEmpty(pageList)) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < pageList.size(); i++) {
                if (i != 0) {
                    buffer.append(",");
                }
                buffer.append(pageList.get(i).getPageId());
            }
            setPages(buffer.toString());
        } else {
            setPages("");
            Logger.debug("calibrationPages pageList is null>error!");
        }
    }

    /**
     * Type 1 adds one path per page from getResultFilePathFaultTolerance; any other type adds only
     * pages whose translation image exists. Example: with three pages and type 2, where only the
     * second has a translation image, the list has one item. An empty or null pageList gives null,
     * not an empty list.
     */
    public List<String> createUrlListFromPages(int type) {
        List<String> urlList = null;
        if (CollectionUtils.isNotEmpty(pageList)) {
            urlList = new ArrayList<>(pageList.size());
            for (Page page : pageList) {
                String result;
                if (type == 1) {
                    result = page.getResultFilePathFaultTolerance();
                } else if (FileUtils.isFileExists(page.getTranslationImagePath())) {
                    // ai翻译模式下 需要使用图片重构路径
                    result = page.getTranslationImagePath();
                } else {
                    continue;
                }
                urlList.add(result);
            }
        }
        return urlList;
    }

    public void deletePage(int position) {
        if (CollectionUtils.isNotEmpty(pageList)) {
            // An index outside 0 to size-1 is only logged.
            if (position >= 0 && position < pageList.size()) {
                pageList.remove(position);
            } else {
                Logger.debug("deletePage pageId is null>error!");
            }

        } else {
            Logger.debug("deletePage pageList is null>error!");
        }
    }


    public void deletePageByPageId(String pageId) {
        if (!TextUtils.isEmpty(pageId)) {
            if (CollectionUtils.isNotEmpty(pageList)) {
                int index = -1;
                for (int i = 0; i < pageList.size(); i++) {
                    if (pageId.equals(pageList.get(i).getPageId())) {
                        index = i;
                        break;
                    }
                }
                // Only the first page with a matching id is removed.
                if (index != -1) {
                    pageList.remove(index);
                }
            } else {
                Logger.debug("deletePageByPageId pageList is null>error!");
            }
        } else {
            Logger.debug("deletePageByPageId pageId is null>error!");
        }
    }

    public List<String> getOcrContentList() {
        return ocrContentList;
    }

    public List<Page> getPageList() {
        return pageList;
    }

    public void replacePage(Page newPage) {
        if (CollectionUtils.isNotEmpty(pageList)) {
            if (newPage != null) {
                String replacePageId = newPage.getPageId();
                if (!TextUtils.isEmpty(replacePageId)) {
                    int index = -1;
                    for (int i = 0; i < pageList.size(); i++) {
                        if (replacePageId.equals(pageList.get(i).getPageId())) {
                            index = i;
                            break;
                        }
                    }
                    // Removing and then inserting at the same index keeps the page's position; a
                    // newPage whose id matches no page is not added.
                    if (index != -1) {
                        pageList.remove(index);
                        pageList.add(index, newPage);
                    }
                } else {
                    Logger.debug("updatePage replacePageId is null>error!");
                }
            } else {
                Logger.debug("updatePage replacePage is null>error!");
            }
        } else {
            Logger.debug("updatePage pageList is null>error!");
        }
    }

    public void setOcrContentList(List<String> ocrContentList) {
        this.ocrContentList = ocrContentList;
    }

    public void setPageList(List<Page> pageList) {
        // Keeps the caller's list itself, so later deletions and replacements here also change
        // that list.
        this.pageList = pageList;
    }
}
