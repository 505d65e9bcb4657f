/*
 * Start page view contract, used by the presenter to reach its host activity.
 */
package app.privacy;

import android.app.Activity;

import mvp.View2;

public interface StartPageView extends View2<StartPagePresenter> {

    //请求权限等需要使用到Activity
    Activity getHostActivity();
}
