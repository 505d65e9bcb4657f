package app.invitecode;

import mvp.Presenter;

/**
 * What the rows of the settings ("me") page ask of their presenter.
 */
public interface InviteCodePresenter extends Presenter<InviteCodeView> {
    /** Reloads the user, VIP and cloud state into the page. */
    void onStart();

    /** Scan settings row. */
    void onPause();

    /** Bind-phone row. */
    void onResume();

    void onDestroy();

    /** About row. */
    void onShareClick();

    /** Feedback row. */
    void onLoginRequired();

    /** Rating row. */
    void onInviteCodeInput();

    /** Share row. */
    void onDialogDismiss();

    /** Contact-us row. */
    void onInviteCodeFailure();

    /** SDK cooperation row. */
    void onRefreshClick();

    /** Recycle-bin row. */
    void onConfirmClick();

    /** Help document row. */
    void onInviteCodeSuccess();

    /** The account rows; fromHeader is true for the user header. */
    void onVipStateChanged(boolean fromHeader);

    /** OCR language row. */
    void onCancelClick();

    /** Subscription row. */
    void onRetryClick();

    /** Opens the purchase page, with where it was opened from. */
    void onCodeEntered(String pageFrom);

    /** Opens the VIP privileges page of a VIP. */
    void onPageShown();

    /** Share sheet: share to a friend. */
    void onExchangeClick();

    /** Share sheet: copy the link. */
    void onNetworkError();

    /** The signed-in user changed. */
    void onCopyClick();
}
