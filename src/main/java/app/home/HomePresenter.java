/*
 * Presenter contract for the home screen, adding nothing to the base.
 */
package app.home;

import mvp.Presenter;

public interface HomePresenter extends Presenter<HomeView> {

}
