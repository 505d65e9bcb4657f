package app.withdraw;

import android.app.Activity;

import mvp.View2;

/**
 * View side of the withdraw feature; it supplies the Activity used as the dialog context.
 */
public interface WithdrawView extends View2<WithdrawContract> {
    Activity getHostActivity();
}
