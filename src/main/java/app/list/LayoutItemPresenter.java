package app.list;

import app.projects.presenter.BasePresenter;

/**
 * Presenter side of LayoutItemView. It adds nothing beyond BasePresenter.
 */
public interface LayoutItemPresenter extends BasePresenter<LayoutItemView> {
}
