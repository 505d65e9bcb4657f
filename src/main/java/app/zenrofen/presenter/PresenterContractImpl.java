package app.zenrofen.presenter;

import mvp.BasePresenter;

public class PresenterContractImpl extends BasePresenter<ViewContract> implements PresenterContract {

    public PresenterContractImpl(ViewContract view) {
        super(view);
    }
}
