package aldeno;

import app.projects.presenter.BaseView;

/**
 * Presenter type paired with AldeNoView. It adds no methods.
 */
public interface AldeNoPresenter extends BaseView<AldeNoView> {
}
