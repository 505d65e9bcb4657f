package app.pdf.importmvp;

import mvp.View2;

public interface ImportPresenter extends View2<ImportView> {
}
