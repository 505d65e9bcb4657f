/*
 * Holds the source path and URL from setSource and drives ExcelFromView. loadContent either shows
 * the URL or hides the web view. checkVip, which start also runs, queries VIP state and passes the
 * result to setVipBarVisible. getFileName builds a display name from the file's last-modified
 * time.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excel.form;

import android.text.TextUtils;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.DateUtil;

import java.io.File;

import mvp.BasePresenter;

public class ExcelFromPresenterImpl extends BasePresenter<ExcelFromView> implements ExcelFromPresenter {
    private int fromType;
    private String filePath;
    private String fileUrl;
    private boolean readOnly;
    private boolean autoLoad;
    private int layerType;

    public ExcelFromPresenterImpl(ExcelFromView view, int layerType, int fromType) {
        super(view);
        this.layerType = layerType;
        this.fromType = fromType;
    }

    @Override
    public void loadContent() {
        view.showLoading5();

        // A null or empty URL hides the web view instead of loading anything.
        if (TextUtils.isEmpty(fileUrl)) {
            view.hideWebView();
        } else {
            view.showWebUrl(fileUrl);
        }

    }

    /**
     * Must be called before the view's content is built, since loadContent and getFileName read
     * these fields.
     */
    public void setSource(String filePath, String fileUrl, boolean readOnly, boolean autoLoad) {
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.readOnly = readOnly;
        this.autoLoad = autoLoad;
    }

    @Override
    public void checkVip() {
        new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoadFailed() {
                // A failed lookup passes false, which the fragment turns into a visible VIP bar.
                view.setVipBarVisible(false);
            }

            @Override
            public void onVipLoaded(UserVipInfo userVipInfo) {
                view.setVipBarVisible(userVipInfo.isUserVip());
            }
        }).refreshVipSilently();
    }

    @Override
    public int getFromType() {
        return fromType;
    }

    @Override
    public void close() {
        view.finishHost();
    }

    @Override
    public String getFileName() {
        // With no path the name is empty, so the fragment shows a blank file name.
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        // The time pattern follows the device's 24-hour setting and comes from one of two string
        // resources.
        String timeStr = DateUtil.is24HourFormat(view.getHostActivity()) ?
                view.getHostActivity().getString(R.string.format_project_doc_name_time_24)
                : view.getHostActivity().getString(R.string.format_project_doc_name_time_12);

        File file = new File(filePath);
        // File.lastModified returns 0 when the file is missing or unreadable, so such a file is
        // named after timestamp 0.
        String name = DateUtil.formatTimestamp(timeStr, file.lastModified());
        // The result is the prefix string, then the formatted time, then ".xlsx".
        return view.getHostActivity().getResources().getText(R.string.scanner_ocr_excel_prefix_new) + name + ".xlsx";
    }

    @Override
    public void start() {
        checkVip();
    }

}
