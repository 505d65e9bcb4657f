/*
 * Export actions for one history item, called by the view on its presenter.
 */
package zenrofen;

import com.zenvivo.zenrofen.http.entity.ZenroFenHistoryItem;

import mvp.Presenter;

public interface ZenroFenItemActions extends Presenter<ZenroFenView> {
    void exportToDropbox(ZenroFenHistoryItem item);
    void exportToGallery(ZenroFenHistoryItem item);

}
