/*
 * Presenter contract whose view type is ImportView; it adds no methods of its own.
 */
package app.pdf.importmvp;

import mvp.Presenter;

public interface ImportPresenter extends Presenter<ImportView> {
}
