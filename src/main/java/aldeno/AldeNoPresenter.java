package aldeno;

import app.projects.presenter.BasePresenter;

/**
 * Presenter type paired with AldeNoView. It adds no methods.
 */
public interface AldeNoPresenter extends BasePresenter<AldeNoView> {
}
