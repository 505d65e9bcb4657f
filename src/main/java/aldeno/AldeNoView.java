/*
 * View type bound to AldeNoPresenter through BaseView, with no methods of its own.
 */
package aldeno;

import app.projects.presenter.BaseView;

public interface AldeNoView extends BaseView<AldeNoPresenter> {
}
