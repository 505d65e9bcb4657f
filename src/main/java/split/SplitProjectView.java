package split;

import app.projects.presenter.IProjectsView;

/**
 * The split screen's project list (SplitProjectFragment), driven by SplitProjectPresenter.
 */
public interface SplitProjectView extends IProjectsView<SplitProjectPresenter> {
}
