/*
 * View contract for ad screens, paired with AdPresenter as its presenter.
 */
package ad.base;

import mvp.View2;

public interface AdView extends View2<AdPresenter> {
}
