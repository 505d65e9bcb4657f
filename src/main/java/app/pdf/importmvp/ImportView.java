package app.pdf.importmvp;

import mvp.Presenter;

public interface ImportView extends Presenter<ImportPresenter> {

}
