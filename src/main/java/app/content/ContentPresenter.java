/*
 * Presenter contract for the content screen, paired with ContentView through the generic Presenter
 * type.
 */
package app.content;

import mvp.Presenter;

public interface ContentPresenter extends Presenter<ContentView> {
}
