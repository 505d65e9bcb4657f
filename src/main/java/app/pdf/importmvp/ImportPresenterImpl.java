package app.pdf.importmvp;

import app.document.DocumentSession;
import mvp.BasePresenter;

public class ImportPresenterImpl extends BasePresenter<ImportPresenter> implements ImportView {

    private DocumentSession loader;

    public ImportPresenterImpl(ImportPresenter view) {
        super(view);

        loader = new DocumentSession();
    }

    @Override
    public void start() {
        super.start();

        loader.resetCache();
    }

}
