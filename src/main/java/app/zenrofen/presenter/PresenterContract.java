package app.zenrofen.presenter;

import mvp.Presenter;

/**
 * Presenter of the app-lock password pages (set, cancel and unlock); the pages keep the logic.
 */
public interface PresenterContract extends Presenter<ViewContract> {
}
