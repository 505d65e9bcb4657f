package aldeno;

import app.projects.presenter.BaseProjectsPresenter;

/**
 * Passes the given AldeNoView to BaseProjectsPresenter and adds nothing else.
 */
public class AldeNoPresenterImpl extends BaseProjectsPresenter<AldeNoView> implements AldeNoPresenter {

    public AldeNoPresenterImpl(AldeNoView aldeNoView) {
        super(aldeNoView);
    }
}
