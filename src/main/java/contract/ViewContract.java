package contract;

import mvp.Presenter;

/**
 * Presenter over an untyped view, also told when its view is destroyed.
 */
public interface ViewContract extends Presenter<Object> {
  void onViewDestroyed();
}
