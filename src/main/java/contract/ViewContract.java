/*
 * Presenter of any View2, also told when that view is destroyed.
 */
package contract;

import mvp.Presenter;
import mvp.View2;

public interface ViewContract extends Presenter<View2<?>> {
  void onViewDestroyed();
}
