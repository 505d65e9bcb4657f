/*
 * Shows a confirmation dialog for withdrawing consent. Its message contains clickable policy links
 * that open in BrowserActivity. Confirming clears the privacy-shown preference, logs the user out,
 * finishes every tracked activity and then ends the process. All strings, links and the dialog use
 * the Activity supplied by the view.
 */
package app.withdraw;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ellevik.scannerhd.core.view.ClickableLinkSpan;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;

import java.util.HashMap;
import java.util.Map;

import account.AppConfigPrefs;
import analytics.manager.ActivityStack;
import app.privacy.PrivacyTwoButtonDialogBuilder;
import config.url.ApiUrls;
import user.UserManager;
import mvp.BasePresenter;

public class WithdrawPresenter extends BasePresenter<WithdrawView> implements WithdrawContract {


    public WithdrawPresenter(WithdrawView view) {
        super(view);
    }

    private Map<String, String> buildPrivacyLinks(Context context) {

        // Keys are the link texts shown in the message and values are their URLs. Two keys lead to
        // the terms URL, and if two of these string resources had identical text, the later put
        // would replace the earlier one.
        Map<String, String> clickableSpans = new HashMap<>();
        clickableSpans.put(context.getString(R.string.user_privacy_link_string), ApiUrls.getPrivacyPolicyUrl(context));
        clickableSpans.put(context.getString(R.string.user_agreement_link_string), ApiUrls.getTermsUrl(context));
        clickableSpans.put(context.getString(R.string.minor_privacy_protection_link_string), ApiUrls.getMinorPrivacyUrl(context));

        clickableSpans.put(context.getString(R.string.user_withdraw_user_agreement), ApiUrls.getTermsUrl(context));
        clickableSpans.put(context.getString(R.string.user_withdraw_person_collectin), ApiUrls.getPersonalInfoUrl(context));
        clickableSpans.put(context.getString(R.string.user_withdraw_third_collectin), ApiUrls.getThirdPartySdkUrl(context));
        return clickableSpans;
    }

    private void showConfirmDialog(Context context) {

        PrivacyTwoButtonDialogBuilder builder = new PrivacyTwoButtonDialogBuilder(context).create();
        builder.setMessage(context.getString(R.string.user_withdraw_privacy_content), buildPrivacyLinks(context), new ClickableLinkSpan.OnLinkClickListener() {
            @Override
            public void onLinkClick(String url) {
                // Each link opens in the in-app browser with an empty title.
                BrowserActivity.launch(context, "", url);
            }
        });
        builder.setTitle(context.getResources().getString(R.string.user_withdraw_warning));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        // The confirming "sure" action is wired to the builder's negative button, and cancel is
        // wired to the positive button.
        builder.setNegativeButton(context.getString(R.string.user_withdraw_sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Preferences, login state and open activities are cleared first, while
                        // the process is still alive to do it. The exit is posted to the main
                        // looper so that it runs after the current click handling has returned.
                        AppConfigPrefs.setUserPrivacyShow(false);
                        UserManager.getInstance().logout();
                        ActivityStack.getInstance().finishAll();
                        // 延迟100ms退出
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Terminates the whole process, not just the current activity.
                                System.exit(0);
                            }
                        }, 100);


                    }
                }, true);

        // The cancel listener is empty, so choosing it changes no state.
        builder.setPositiveButton(context.getString(R.string.cancel),
                R.color.red_1,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, true);

        builder.show();

    }


    @Override
    public void showWithdrawDialog() {
        // getHostActivity must return a non-null Activity, since it is the Context for the strings,
        // links and dialog.
        showConfirmDialog(view.getHostActivity());
    }


    @Override
    public void start() {
        // Adds nothing to the base presenter's start.
        super.start();
    }
}
