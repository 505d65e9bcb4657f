/*
 * Presenter built on BaseProjectsPresenter that keeps the layout id passed to its constructor. It
 * returns that id through the LayoutItemView contract, so the id is fixed for the presenter's
 * lifetime.
 */
package app.list;

import app.projects.presenter.BaseProjectsPresenter;

/**
 * LayoutItem 的基本presenter
 */
public class LayoutItemPresenterImpl extends BaseProjectsPresenter<LayoutItemPresenter> implements LayoutItemView {

    private int layoutId;

    public LayoutItemPresenterImpl(LayoutItemPresenter view, int layoutId) {
        super(view);
        this.layoutId = layoutId;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }
}
