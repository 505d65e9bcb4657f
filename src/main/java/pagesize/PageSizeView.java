/*
 * View contract: it displays the page size entries with the default one marked by its position
 * value.
 */
package pagesize;

import java.util.List;

import com.ellevik.scannerhd.scanner.data.project.model.PageEntry;

import mvp.View2;

public interface PageSizeView extends View2<PageSizePresenter> {
    void showPageSizes(List<PageEntry> pageEntries, int defaultPosition);
}
