package mvp;

public interface View2<T> {

  /**
   * 展示错误消息
   *
   * @param msg 消息
   */
  void showErrorMessage(String msg);

  /**
   * 显示进度条
   */
  void showLoading();

  /**
   * BasePresenter's constructor calls this with itself whenever the view it is given is not null.
   */
  void attachPresenter(T t);

}
