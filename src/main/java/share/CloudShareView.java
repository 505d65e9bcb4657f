/*
 * Display contract for a cloud share-link screen: loading state, error and password messages, link
 * info, URL, copied link and expiry text. It also carries notices when a link is created, expires,
 * is deleted, cancelled, closed or refreshed.
 */
package share;

import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;

public interface CloudShareView {

    void showErrorMessage(String errorMsg);

    void showShareLinkInfo(CloudShareLinkInfo cloudShareLinkInfo);

    void showLinkCopied(String linkText);

    void hideLoading();

    void showLoading();

    void onShareCancelled();

    void setPasswordRequired(boolean required);

    void showPasswordError(String err);

    void showExpireTime(String expiryText);

    void onRefresh();

    void onLinkCreated();

    void onLinkExpired();

    void onShareDeleted();

    void showShareUrl(String url);

    void onShareClosed();
}
