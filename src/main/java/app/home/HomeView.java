/*
 * View contract for the home screen, adding nothing to View2.
 */
package app.home;

import mvp.View2;

public interface HomeView extends View2<HomePresenter> {

}
