package app.contract;

import mvp.BasePresenter;

public class ContractPresenterImpl extends BasePresenter<ContractView> implements ContractPresenter {

    /**
     * Passes the given ContractView to BasePresenter unchanged.
     */
    public ContractPresenterImpl(ContractView view) {
        super(view);
    }
}
