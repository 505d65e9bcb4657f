package ui.social;

import mvp.View2;

/**
 * Has no methods of its own and only binds SocialLinksPresenterContract through View2.
 */
public interface SocialLinksView extends View2<SocialLinksPresenterContract> {

}
