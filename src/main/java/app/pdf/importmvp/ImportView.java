/*
 * View contract paired with ImportPresenter through View2, with no methods of its own.
 */
package app.pdf.importmvp;

import mvp.View2;

public interface ImportView extends View2<ImportPresenter> {

}
