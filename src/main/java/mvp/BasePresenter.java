/*
 * Base presenter holding a public view reference for subclasses; it is null until attached and
 * again after detachView.
 */
package mvp;

public class BasePresenter<V extends View2> implements Presenter<V> {

  public V view;

  /**
   * The constructor also registers itself on a non-null view, while attachView only stores the
   * view.
   */
  public BasePresenter(V view) {
    this.view = view;
    if (view != null) {
      view.attachPresenter(this);
    }
  }

  public boolean isViewAttached() {
    return view != null;
  }

  @Override
  public void detachView() {
    if (view != null) {
      view = null;
    }
  }

  @Override
  public void start() {
  }

  @Override
  public void attachView(V view) {
    this.view = view;
  }
}
