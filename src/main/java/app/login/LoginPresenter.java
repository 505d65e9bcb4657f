/*
 * Presenter contract for login: login starts the request for the given username.
 */
package app.login;

import mvp.Presenter;

/**
 * Presenter: 处理后端返回结果，与界面交互
 */
public interface LoginPresenter extends Presenter<LoginView> {
    void login(final String username);
}
