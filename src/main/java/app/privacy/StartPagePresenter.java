/*
 * Start page presenter contract that also receives the launch intent's action and URI.
 */
package app.privacy;

import android.net.Uri;

import mvp.Presenter;

public interface StartPagePresenter extends Presenter<StartPageView> {

    // 设置启动时的Intent数据
    void setIntentData(String action, Uri uri);
}
