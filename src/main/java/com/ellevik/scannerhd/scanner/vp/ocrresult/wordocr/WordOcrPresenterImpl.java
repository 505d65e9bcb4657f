/*
 * Holds the state of one Word OCR result page and answers the fragment through WordOcrView.
 * configure supplies the file name, url and source type. loadContent passes the url to the view,
 * checkVip sets the VIP bar from a silent VIP refresh, and close finishes the host activity. start
 * only runs the VIP check.
 */
package com.ellevik.scannerhd.scanner.vp.ocrresult.wordocr;

import android.text.TextUtils;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import mvp.BasePresenter;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

/// Word OCR结果展示界面的Presenter.
public class WordOcrPresenterImpl extends BasePresenter<WordOcrView> implements WordOcrPresenter {
    private String fileName;
    private boolean isEditable;
    private String url;
    private CharSequence summary;
    private int sourceType;
    private boolean fromCache = false;
    private int position;

    @Override
    public void loadContent() {
        // Does nothing until configure has set a non-empty url; TextUtils.isEmpty also treats null
        // as empty.
        if (!TextUtils.isEmpty(url)) {
            view.hideWebView(url);
        }
    }

    public void configure(String fileName, String url, String summary, boolean fromCache, int sourceType, boolean isEditable) {
        this.fileName = fileName;
        this.isEditable = isEditable;
        this.url = url;
        this.summary = summary;
        this.sourceType = sourceType;
        this.fromCache = fromCache;
    }

    @Override
    public void checkVip() {
        // Each call builds a new VipManager; a failed load passes false to the view, the same as a
        // non-VIP user.
        new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo vipInfo) {
                view.setVipBarVisible(vipInfo.isUserVip());
            }

            @Override
            public void onVipLoadFailed() {
                view.setVipBarVisible(false);
            }
        }).refreshVipSilently();
    }

    @Override
    public int getSourceType() {
        return sourceType;
    }

    @Override
    public void close() {
        view.finishPage();
    }

    @Override
    public String getFileName() {
        // A null or empty name yields ""; any other name yields the prefix resource text with
        // .docx appended, and the stored name itself is not part of the result.
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        return (view.getHostActivity().getResources().getText(R.string.scanner_ocr_word_prefix)) + ".docx";
    }

    public WordOcrPresenterImpl(WordOcrView view, int position) {
        super(view);
        this.position = position;
    }


    @Override
    public void start() {
        checkVip();
    }


}
