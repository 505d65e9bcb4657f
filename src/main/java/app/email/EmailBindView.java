/*
 * View contract for the email-binding screen: supplies the typed address and shows send results,
 * bind results and general messages.
 */
package app.email;

import mvp.View2;

public interface EmailBindView extends View2<EmailBindPresenter> {
    String getEmailAddress();

    void showSendSuccess(String body);

    void showSendFailure(String body);

    void showMessage(String message, int length);

    void showBindSuccess(boolean success, int rewardDays, String shareUrl);

    void showBindError(String message);
}
