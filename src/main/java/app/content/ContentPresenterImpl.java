/*
 * Presenter for the content view that creates one DocumentSession along with the presenter and
 * clears that session's cache on every start call, after the base start has run.
 */
package app.content;

import mvp.BasePresenter;

import app.document.DocumentSession;

public class ContentPresenterImpl extends BasePresenter<ContentView> implements
    ContentPresenter {

    private DocumentSession documentSession;

    public ContentPresenterImpl(ContentView view) {
        super(view);
        documentSession = new DocumentSession();
    }

    @Override
    public void start() {
        super.start();

        documentSession.resetCache();
    }
}
