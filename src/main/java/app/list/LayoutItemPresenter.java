/*
 * Interface that adds no methods and only fixes IProjectsView's type argument to LayoutItemView.
 */
package app.list;

import app.projects.presenter.IProjectsView;

public interface LayoutItemPresenter extends IProjectsView<LayoutItemView> {
}
