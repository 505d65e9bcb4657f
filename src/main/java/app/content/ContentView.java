/*
 * View contract for the content screen, paired with ContentPresenter through View2's generic
 * parameter.
 */
package app.content;

import mvp.View2;

public interface ContentView extends View2<ContentPresenter> {
}
