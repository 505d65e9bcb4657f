/*
 * Presenter side of the ocr contract, bound to ContractView through the Presenter generic.
 */
package ocr;

import mvp.Presenter;

interface ContractPresenter extends Presenter<ContractView> {

}
