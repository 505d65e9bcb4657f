package app.zenrofen.presenter;

import mvp.View2;

/**
 * An app-lock password page.
 */
public interface ViewContract extends View2<PresenterContract> {
}
