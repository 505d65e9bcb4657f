/*
 * Document entry for the file list. Alongside the stored fields it keeps formatted create and
 * update times and a pinyin spelling of the title, which its setters update automatically. Pages
 * are held as one comma-joined string of page ids built from a Page list. clone makes a deep copy
 * by sending the object through JSON with a Gson instance that can rebuild lists of drawing
 * objects.
 */
package com.ellevik.scannerhd.scanner.data.project.database.pojo;

import app.drawing.json.DrawingObjDeserializer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.base.BaseSortData;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;

import app.file.CollectionUtils;
import app.file.DateUtil;

import app.gson.GsonUtils;

import app.image3.ProjectDirHelper;

import logging.Logger;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class ScannerDocumentPojo extends BaseScannerPojo implements Serializable {

    /**
     * Fixed so Java serialization keeps reading stored instances as long as the fields stay
     * compatible; changing it makes them unreadable.
     */
    private static final long serialVersionUID = 287943495661803284L;
    /** 在目录中id */
    private int folderId;
    private String folderIdStr;

    /** 生成pdf size */
    private int pdfImgSizeType;
    /** 儲存地址 */
    private String rawAbsPath;
    /** 儲存名称 */
    private String rawAbsPathName;
    /** 文档title*/
    private String title;
    /** 文档title拼音 */
    private String titleSpell;
    /** 是否删除 */
    private int deleteFlag;
    /** identifier(主鍵)*/
    private String identifier;

    /** 文档更新时间*/
    private long updateTime;
    /** 文档創建时间*/
    private long createTime;
    /** 创建时间 */
    private String createTimeFormat;
    /** 更新时间 */
    private String updateTimeFormat;
    /** 图片数 */
    private int pageCount;
    /** 预览图*/
    private String previewImgPath;
    /** 页码id，以逗号分隔*/
    private String pages;
    /** 项目类型*/
    private int projectType;
    /**
     * Serialization can use the default-false values here, since the constructor and these
     * initializers run before any setter.
     */
    private boolean isPreview = false;

    /** 加密密码*/
    private String password;
    /** 智能去水印 */
    private boolean useRemoveWatermark;
    /** 生成水印 */
    private boolean useAddWatermark;
    /** 自动擦除 */
    private boolean useAutoEraser;

    private String projectOcrPath;

    /**
     * folderIdStr starts as "0", so a new document has a folder id string before any setter is
     * called.
     */
    public ScannerDocumentPojo() {
        this.mPojoType = POJO_TYPE_PROJECT;
        folderIdStr = "0";
    }

    /**
     * Makes a deep copy by serializing this object to JSON and parsing it back as a new instance.
     * Every call pays for a full JSON round trip.
     */
    @Override
    public ScannerDocumentPojo clone() {
        Type listType = new TypeToken<List<BaseDrawingObj>>() {
        }.getType();
        // The Gson instance is registered with DrawingObjDeserializer for List<BaseDrawingObj>, so
        // lists of drawing objects in the data can be rebuilt during parsing.
        Gson gson = GsonUtils.getCustomGson("project_document_gson", listType, new DrawingObjDeserializer());
        String detailString = gson.toJson(this);
        return gson.fromJson(detailString, ScannerDocumentPojo.class);
    }

    /**
     * Treats timeStamp as seconds and multiplies it by 1000 for the millisecond formatter; for
     * example, 60 becomes 60000.
     */
    public static String timeFormat(long timeStamp) {
        return DateUtil.formatTimestamp(BaseApplication.getInstance().getString(R.string.format_project_doc_show_time_24), timeStamp*1000);
    }

    /**
     * Rebuilds pages from the page ids in list order. If isNotEmpty reports no pages, pages is
     * cleared to "" and a debug line is logged.
     */
    public void calibrationPages(List<Page> pageList){
        if(!CollectionUtils.isNotEmpty(pageList)){
            setPages("");
            Logger.debug("calibrationPages pageList is null>error!");
            return ;
        }
        StringBuffer stringBuffer = new StringBuffer();
        Page page;
        for (int i= 0; i < pageList.size(); i++){
            // The separator goes only before entries after the first, so ids 3, 7 and 9 give
            // "3,7,9" with no trailing comma.
            if(i!=0){
                stringBuffer.append(PAGES_SLIT_STR);
            }
            page = pageList.get(i);
            stringBuffer.append(page.getPageId());
        }
        setPages(stringBuffer.toString());
    }

    /**
     * Same as in the directory entry: it creates the map on the first call and replaces the title
     * entry with the current title on every call.
     */
    @Override
    public void createSortDataMap() {
        if (sortDataMap == null) {
            sortDataMap = new HashMap<>();
        }
        BaseSortData titleData = new BaseSortData();
        titleData.searchKey = BaseScannerPojo.SEARCH_KEY_TITLE;
        titleData.searchValue = title;
        sortDataMap.put(BaseScannerPojo.SEARCH_KEY_TITLE,titleData);
    }

    public int getFolderId() {
        return folderId;
    }

    public int getPdfImgSizeType() {
        return pdfImgSizeType;
    }

    public String getRawAbsPath() {
        return rawAbsPath;
    }

    public String getRawAbsPathName() {
        return rawAbsPathName;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleSpell() {
        return titleSpell;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getPreviewImgPath() {
        return previewImgPath;
    }

    public String getPages() {
        return pages;
    }

    public int getProjectType() {
        return projectType;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setPdfImgSizeType(int pdfImgSizeType) {
        this.pdfImgSizeType = pdfImgSizeType;
    }

    public void setRawAbsPath(String rawAbsPath) {
        this.rawAbsPath = rawAbsPath;
    }

    public void setRawAbsPathName(String rawAbsPathName) {
        this.rawAbsPathName = rawAbsPathName;
    }

    /**
     * Also recomputes titleSpell with toPinyin, overwriting any earlier setTitleSpell value.
     */
    public void setTitle(String title) {
        this.title = title;
        this.titleSpell = ProjectDirHelper.toPinyin(title);
    }

    public void setTitleSpell(String titleSpell) {
        this.titleSpell = titleSpell;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    /**
     * Keeps updateTimeFormat in step with the new seconds value; a later call to
     * setUpdateTimeFormat can still replace the string on its own.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
        this.updateTimeFormat = timeFormat(updateTime);
    }

    /**
     * Same as setUpdateTime: createTimeFormat is regenerated from the new value.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
        this.createTimeFormat = timeFormat(createTime);
    }

    /**
     * Copies the identifier into mTempIdentifier so the base-class getter stays equal to it.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
        this.mTempIdentifier = identifier;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPreviewImgPath(String previewImgPath) {
        this.previewImgPath = previewImgPath;
    }

    /**
     * Expected form is page ids joined by PAGES_SLIT_STR, as calibrationPages writes it.
     */
    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setProjectType(int projectType) {
        this.projectType = projectType;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCreateTimeFormat() {
        return createTimeFormat;
    }

    public void setCreateTimeFormat(String createTimeFormat) {
        this.createTimeFormat = createTimeFormat;
    }

    public String getUpdateTimeFormat() {
        return updateTimeFormat;
    }

    public void setUpdateTimeFormat(String updateTimeFormat) {
        this.updateTimeFormat = updateTimeFormat;
    }

    public String getFolderIdStr() {
        return folderIdStr;
    }

    public void setFolderIdStr(String folderIdStr) {
        this.folderIdStr = folderIdStr;
    }


    public boolean isUseRemoveWatermark() {
        return useRemoveWatermark;
    }

    public boolean isUseAddWatermark() {
        return useAddWatermark;
    }

    public boolean isUseAutoEraser() {
        return useAutoEraser;
    }

    public void setUseRemoveWatermark(boolean useRemoveWatermark) {
        this.useRemoveWatermark = useRemoveWatermark;
    }

    public void setUseAddWatermark(boolean useAddWatermark) {
        this.useAddWatermark = useAddWatermark;
    }

    public void setUseAutoEraser(boolean useAutoEraser) {
        this.useAutoEraser = useAutoEraser;
    }
}
