/*
 * Presenter contract whose single call loads a document's detail into its view.
 */
package detail;

import mvp.Presenter;

public interface DocDetailPresenter extends Presenter<DocDetailView> {
    void loadDocDetail();
}
