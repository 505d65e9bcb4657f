/*
 * Interface that extends BaseView for LayoutItemPresenter and adds one getter for an integer
 * layout id.
 */
package app.list;

import app.projects.presenter.BaseView;

public interface LayoutItemView extends BaseView<LayoutItemPresenter> {

    int getLayoutId();
}
