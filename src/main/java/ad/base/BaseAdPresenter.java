/*
 * Default ad presenter that only passes its view on to BasePresenter.
 */
package ad.base;

import mvp.BasePresenter;

public class BaseAdPresenter extends BasePresenter<AdView> implements AdPresenter {

    /**
     * Constructs a new instance.
     */
    public BaseAdPresenter(AdView pView) {
        super(pView);
    }
}
