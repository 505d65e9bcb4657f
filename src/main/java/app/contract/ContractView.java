/*
 * Declares no members; only ties ContractPresenter into Presenter as its type argument.
 */
package app.contract;

import mvp.Presenter;

public interface ContractView extends Presenter<ContractPresenter> {
}
