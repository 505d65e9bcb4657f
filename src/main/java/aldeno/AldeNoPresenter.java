package aldeno;

import app.projects.presenter.IProjectsView;

/**
 * Presenter type paired with AldeNoView. It adds no methods.
 */
public interface AldeNoPresenter extends IProjectsView<AldeNoView> {
}
