package app.invitecode;

import android.app.Activity;

import mvp.View2;

/**
 * What the settings ("me") page shows for its presenter.
 */
public interface InviteCodeView extends View2<InviteCodePresenter> {
    /** Shows or hides the rating row. */
    void showLoading(boolean active);

    /** Hides the cloud-capacity row. */
    void hideLoading();

    void setExchangeEnabled(boolean enabled);

    /** Shows the cloud-capacity row. */
    void showExchangeSuccess();

    /** Shows the used and total cloud space. */
    void showDialog(String code, String msg);

    /** Hides the uid row. */
    void showEmptyState();

    /** Tells that the contact page could not be opened. */
    void showErrorState();

    /** Shows the cloud sync status. */
    void setCodeLength(int codeLength);

    /** Shows the uid row. */
    void clearInput();

    /** Shows or hides the new-version badge. */
    void setCodeVisible(boolean visible);

    void updateVipState(boolean isShow, boolean showIdentity, int identityType);

    Activity getActivity25();

    void showRewardDetail(String userName, String avatarUrl, boolean vip, String uid);

    /** Shows or hides the bind-phone row. */
    void setRefreshing(boolean refreshing);

    void showUserInfo(boolean isVip, boolean expireTips, boolean isOriginal,
                      String uid, int cloudStatus, long originalExpiredTime, int days, String originalTips);

    /** Shows or hides the renew button. */
    void setShareEnabled(boolean enable);

    void setButtonsVisible(boolean buy, boolean restore);

    /** Shows the share sheet. */
    void showToast();

    /** Shows the version text. */
    void showCode(String code);

    /** Shows or hides the bottom banner ad. */
    void setLoadingIndicator(boolean active);

    void showUid(String code);
}
