/*
 * Shows the fixed PDF page size list together with the stored default when started, and writes the
 * user's choice back into settings.
 */
package pagesize;

import java.util.ArrayList;
import java.util.Arrays;

import com.ellevik.scannerhd.scanner.ScannerConstants;
import com.ellevik.scannerhd.scanner.data.project.model.PageEntry;

import app.settings2.AppSettings;
import logging.Logger;
import mvp.BasePresenter;

public class PageSizePresenterImpl extends BasePresenter<PageSizeView> implements PageSizePresenter {
    public PageSizePresenterImpl(PageSizeView view) {
        super(view);
    }

    private void loadPageSizes() {
        // Copied into a new list, so the view gets its own list rather than one backed by the
        // constant array.
        ArrayList<PageEntry> pageEntries = new ArrayList<>(Arrays.asList(ScannerConstants.pdfPageSizes));

        int pdfSizeSetting = AppSettings.getDefaultPdfSize();
        // Without an attached view the list is built and dropped.
        if (isViewAttached()) {
            view.showPageSizes(pageEntries, pdfSizeSetting);
        }
    }


    @Override
    public void saveDefaultPageSize(PageEntry pdfSize) {
        if (pdfSize == null) {
            Logger.error("saveDefaultPageSize pdfSize is null>error!");
            return;
        }
        // Stores the entry's sort order, not its list index; the same number is later passed to
        // showPageSizes as defaultPosition.
        AppSettings.setDefaultPdfSize(pdfSize.getSortOrder());
    }

    @Override
    public void start() {
        super.start();
        //载入页面尺寸列表
        loadPageSizes();
    }
}
