/*
 * Directory entry for the file list. It holds the folder's ids, title, times, project count, path
 * and delete flag, and tags itself as a directory.
 */
package com.ellevik.scannerhd.scanner.data.project.database.pojo;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.base.BaseSortData;
import com.ellevik.scannerhd.scanner.R;

import app.file.DateUtil;

import app.image3.ProjectDirHelper;

import java.util.HashMap;

public class ScannerDirPojo extends BaseScannerPojo {
    /** 目錄id */
    private String fid;
    /** 祖先id链 */
    private String ancestryIds;
    /** 目录名称 */
    private String title;
    /** 目录名称拼音 */
    private String titleSpell;
    /** 目录创建时间 */
    private long createTime;
    /** 目录更新时间 */
    private long updateTime;
    /** 目录下项目数 */
    private int count;
    /** 目录路径 */
    private String rawAbsPath;
    /** 目录路径名称 */
    private String rawAbsPathName;
    /** 是否删除 */
    private int deleteFlag;
    /** identifier(主鍵) */
    private String identifier;

    public ScannerDirPojo() {
        this.mPojoType = POJO_TYPE_DIR;
    }


    /**
     * Creates the sort map on the first call, then stores the current title under
     * SEARCH_KEY_TITLE, replacing any earlier entry. Call it again after a title change to keep
     * sorting and search in step; a null title is stored as is.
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

    public String getFid() {
        return fid;
    }

    public String getAncestryIds() {
        return ancestryIds;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleSpell() {
        return titleSpell;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getCount() {
        return count;
    }

    public String getRawAbsPath() {
        return rawAbsPath;
    }

    public String getRawAbsPathName() {
        return rawAbsPathName;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public String getIdentifier() {
        return identifier;
    }


    /**
     * Both format helpers treat the stored times as seconds.
     */
    public String getUpdateTimeFormat() {
        return formatTime(updateTime);
    }

    public String getCreateTimeFromat() {
        return formatTime(createTime);
    }

    /**
     * Multiplies by 1000 because the formatter takes milliseconds; for example, time 90 becomes
     * 90000. The pattern comes from an application string resource.
     */
    private static String formatTime(long time) {
        return DateUtil.formatTimestamp(BaseApplication.getInstance().getString(R.string.format_project_doc_show_time_24),
                time*1000);
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setAncestryIds(String ancestryIds) {
        this.ancestryIds = ancestryIds;
    }

    /**
     * Also recomputes titleSpell from the new title with toPinyin. Any value set through
     * setTitleSpell beforehand is lost, so set a custom spelling after the title.
     */
    public void setTitle(String title) {
        this.title = title;
        this.titleSpell = ProjectDirHelper.toPinyin(title);
    }

    public void setTitleSpell(String titleSpell) {
        this.titleSpell = titleSpell;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRawAbsPath(String rawAbsPath) {
        this.rawAbsPath = rawAbsPath;
    }

    public void setRawAbsPathName(String rawAbsPathName) {
        this.rawAbsPathName = rawAbsPathName;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    /**
     * Copies the identifier into mTempIdentifier so the base-class getter returns the same value.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
        this.mTempIdentifier = identifier;
    }
}
