/*
 * Presenter contract for the page size screen; it saves the chosen default PDF page size.
 */
package pagesize;

import com.ellevik.scannerhd.scanner.data.project.model.PageEntry;

import mvp.Presenter;

public interface PageSizePresenter extends Presenter<PageSizeView> {
    void saveDefaultPageSize(PageEntry pageEntry);
}
