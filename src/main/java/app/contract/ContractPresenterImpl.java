/*
 * Adds nothing beyond the constructor, which hands the view to BasePresenter.
 */
package app.contract;

import mvp.BasePresenter;

public class ContractPresenterImpl extends BasePresenter<ContractPresenter> implements ContractView {

    public ContractPresenterImpl(ContractPresenter view) {
        super(view);
    }
}
