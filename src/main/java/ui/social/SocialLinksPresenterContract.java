/*
 * View-side contract typed to SocialLinksView; declares no methods of its own.
 */
package ui.social;

import mvp.View2;

public interface SocialLinksPresenterContract extends View2<SocialLinksView> {

}
