package app.contract;

import mvp.Presenter;

/**
 * Adds nothing to Presenter beyond binding it to ContractView.
 */
public interface ContractPresenter extends Presenter<ContractView> {
}
