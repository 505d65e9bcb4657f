package aldeno;

import app.projects.presenter.IProjectsView;

/**
 * View for the move screen. It declares nothing beyond IProjectsView.
 */
public interface AldeNoView extends IProjectsView<AldeNoPresenter> {
}
