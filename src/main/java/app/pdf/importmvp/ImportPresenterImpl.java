/*
 * Presenter for ImportView that creates its own DocumentSession and clears that session's cache
 * each time start runs, after the base start.
 */
package app.pdf.importmvp;

import app.document.DocumentSession;
import mvp.BasePresenter;

public class ImportPresenterImpl extends BasePresenter<ImportView> implements ImportPresenter {

    private DocumentSession loader;

    public ImportPresenterImpl(ImportView view) {
        super(view);

        loader = new DocumentSession();
    }

    @Override
    public void start() {
        super.start();

        loader.resetCache();
    }

}
