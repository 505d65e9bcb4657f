package mvp;

/**
 * Presenter bound to a view of type T; the view is attached with attachView and released with
 * detachView.
 */
public interface Presenter<T extends View2> {
  /**
   * 启动
   */
  void start();

  /**
   * 通过视图的接口绑定视图
   *
   * @param view {@link View2}
   */
  void attachView(T view);

  /**
   * 解绑视图
   */
  void detachView();
}
