package app.withdraw;

import mvp.Presenter;

/**
 * Presenter contract whose one action shows the account withdraw confirmation dialog.
 */
public interface WithdrawContract extends Presenter<WithdrawView> {
    void showWithdrawDialog();
}
