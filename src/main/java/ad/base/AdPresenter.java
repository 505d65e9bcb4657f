/*
 * Presenter contract for ad screens, bound to AdView as its view type.
 */
package ad.base;

import mvp.Presenter;

public interface AdPresenter extends Presenter<AdView> {

}
