package aldeno;

import app.projects.presenter.BaseProjectsPresenter;

/**
 * Passes the given AldeNoPresenter to BaseProjectsPresenter and adds nothing else.
 */
public class AldeNoPresenterImpl extends BaseProjectsPresenter<AldeNoPresenter> implements AldeNoView {

    public AldeNoPresenterImpl(AldeNoPresenter aldeNoPresenter) {
        super(aldeNoPresenter);
    }
}
