package app.contract;

import mvp.View2;

/**
 * Adds nothing to View2 beyond binding it to ContractPresenter.
 */
public interface ContractView extends View2<ContractPresenter> {
}
