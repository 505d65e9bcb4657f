/*
 * Presenter contract typed to SocialLinksPresenterContract, declaring three navigation actions
 * that each take the Context used to launch them.
 */
package ui.social;

import android.content.Context;

import mvp.Presenter;

public interface SocialLinksView extends Presenter<SocialLinksPresenterContract> {

    /**
     * 跳转脸书
     */
    void jumpToFacebook(Context context);

    /**
     * 跳转推特
     */
    void jumpToTwitter(Context context);

    /**
     * 跳转官网
     */
    void jumpToWebsite(Context context);

}
