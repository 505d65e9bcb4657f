/*
 * View side of the launch-screen ad: it shows the decoded image, redraws the countdown as a 0 to
 * 100 value, and exposes the host activity that the presenter starts from and finishes.
 */
package ad.openad;

import android.app.Activity;
import android.graphics.Bitmap;

import mvp.View2;

public interface OpenAdView extends View2<OpenAdPresenter> {

    //------------------展示开屏广告----------------------------------//

    /**
     * 显示广告的图片
     */
    void showAdImage(Bitmap bitmap);

    /**
     * 更新倒计时
     */
    void updateCountdown(int progress);

    /**
     * 获取Activity实例
     */
    Activity getHostActivity();
}
