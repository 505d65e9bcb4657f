/*
 * Home presenter that owns a DocumentSession and calls resetCache on it each time start runs,
 * after the base start.
 */
package app.home;

import app.document.DocumentSession;
import mvp.BasePresenter;

public class HomePresenterImpl extends BasePresenter<HomeView> implements HomePresenter {
    private DocumentSession tracker;

    public HomePresenterImpl(HomeView view) {
        super(view);
        tracker = new DocumentSession();
    }

    @Override
    public void start() {
        super.start();
        tracker.resetCache();
    }
}
