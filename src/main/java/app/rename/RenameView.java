package app.rename;

import app.projects.presenter.BasePresenter;

/**
 * RenamePresenter takes an instance of this type as its view.
 */
public interface RenameView extends BasePresenter<RenameContract> {

}
