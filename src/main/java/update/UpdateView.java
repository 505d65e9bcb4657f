/*
 * Empty view type for UpdatePresenter, extending View2 with Object.
 */
package update;

import mvp.View2;

public interface UpdateView extends View2<Object> {
}
