/*
 * Declares no members; only ties ContractView into View2 as its type argument.
 */
package app.contract;

import mvp.View2;

public interface ContractPresenter extends View2<ContractView> {
}
