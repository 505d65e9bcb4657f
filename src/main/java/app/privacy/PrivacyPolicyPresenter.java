/*
 * Decides whether the privacy consent flow must run and drives it through the two dialog builders.
 * shouldShowPrivacy() applies only to non-Google channels in Chinese. There it compares the stored
 * consent flag and the local privacy version against the server version. checkWithNet() refreshes
 * that server version from the network first. The main dialog offers three choices: agree, browse
 * without agreeing, or disagree. Disagree opens a second dialog whose refusal ends the process.
 * Every dialog outcome passes through notifyResult(), which calls the stored callback, saves
 * agreement and may exit. showUserAgreementDialog() is a separate static flow that reports only to
 * an AgreementListener.
 */
package app.privacy;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.view.ClickableLinkSpan;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.request.entity.ServerConfig;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;

import account.AppConfigPrefs;
import app.channel.ChannelUtils;
import app.file.LocaleInfo;
import app.wrapper.TaggedFlags;
import retrofit2.Call;
import config.url.ApiUrls;
import logging.Logger;
import scanner.translation.TranslationRequests;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class PrivacyPolicyPresenter {
    private static final String TAG = "c";

    public interface ResultCallback {
        /**
         * 用户是否同意用户协议或者隐私政策
         *
         * @param isAgreePolicy 是否同意用户协议或者隐私政策
         * @param finish 是否退出应用
         */
        void onResult(boolean isAgreePolicy, boolean finish);
    }

    public interface AgreementListener {
        /**
         * 用户是否同意用户需知
         */
        void onAgree();

        void onDisagree();
    }

    /**
     * checkAndCallback() replaces this field with a wrapper. notifyResult() and checkWithNet() do
     * nothing while it is null.
     */
    private ResultCallback callback;

    public PrivacyPolicyPresenter(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback runs before anything is saved. With finish true, System.exit(0) ends the
     * process after the callback and any saving.
     */
    private void notifyResult(boolean isAgreePolicy, boolean finish) {
        if (callback == null) {
            return;
        }

        callback.onResult(isAgreePolicy,finish);

        if (isAgreePolicy) {
            // Records consent and copies the server version into the local version.
            // shouldShowPrivacy() then returns false until the server version changes.
            AppConfigPrefs.setUserPrivacyShow(isAgreePolicy);
            AppConfigPrefs.setUserPrivacyLocalVersion(AppConfigPrefs.getUserPrivacyServerVersion());
            // This event is posted on the default EventBus only when the user agrees, never on
            // refusal.
            EventBus.getDefault().post(new TaggedFlags("0"));
        }
        if (finish) {
            System.exit(0);
        }
    }

    public static boolean shouldShowPrivacy() {
        // Google-channel builds and non-Chinese languages never show the dialog. Otherwise it
        // shows when consent was never recorded or the versions differ. Example: local 2 and
        // server 3 give true even after an earlier agreement.
        if (ChannelUtils.isNotGoogle(BaseApplication.getInstance()) && LocaleInfo.isChineseLanguage(BaseApplication.getInstance())) {
            return !AppConfigPrefs.isUserPrivacyShow() || AppConfigPrefs.getUserPrivacyServerVersion() != AppConfigPrefs.getUserPrivacyLocalVersion();
        }
        return false;
    }

    /**
     * Maps link phrases from string resources to policy URLs. setMessage() links the first
     * occurrence of each phrase found in the message.
     */
    private static Map<String, String> buildPrivacyLinks(Context context) {
        Map<String, String> keyValueMap = new HashMap<>();
        keyValueMap.put(context.getString(R.string.user_privacy_link_string), ApiUrls.getPrivacyPolicyUrl(context));
        keyValueMap.put(context.getString(R.string.user_agreement_link_string), ApiUrls.getTermsUrl(context));
        keyValueMap.put(context.getString(R.string.minor_privacy_protection_link_string), ApiUrls.getMinorPrivacyUrl(context));
        return keyValueMap;
    }

    /**
     * Holds the same three URLs as the privacy links, but keyed by different phrase resources for
     * the user-agreement message.
     */
    private static Map<String, String> buildAgreementLinks(Context context) {
        Map<String, String> keyValueMap = new HashMap<>();
        keyValueMap.put(context.getResources().getString(R.string.user_agreement_privacy_string), ApiUrls.getPrivacyPolicyUrl(context));
        keyValueMap.put(context.getResources().getString(R.string.user_agreement_terms_string), ApiUrls.getTermsUrl(context));
        keyValueMap.put(context.getResources().getString(R.string.user_agreement_minor_string), ApiUrls.getMinorPrivacyUrl(context));
        return keyValueMap;
    }

    /**
     * The second-step dialog after a first refusal. Its exit button reports (false, true), which
     * ends the process, and its agree button reports (true, false). Both buttons dismiss the
     * dialog after their listener runs.
     */
    private void showNotAgreeDialog(final Context context) {
        final PrivacyTwoButtonDialogBuilder builder = new PrivacyTwoButtonDialogBuilder(context).create();
        builder.setMessage(
				context.getString(R.string.user_not_agree_content), buildPrivacyLinks(context),
				new ClickableLinkSpan.OnLinkClickListener() {
					@Override
					public void onLinkClick(String url) {
						BrowserActivity.launch(context, "", url);
					}
				});
		// The dialog is not cancelable, so this runs only on an explicit cancel(), which is then
		// treated like refuse-and-exit.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyResult(false, true);
            }
        });

		builder.setNegativeButton(context.getString(R.string.user_not_agree_and_exit),  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyResult(false,true);
            }
        }, true);
		builder.setPositiveButton(context.getString(R.string.user_agree), R.color.red_1,new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				notifyResult(true,false);
			}
		}, true);
		// The two-button layout's title is hidden, so only the linked message and the buttons
		// remain.
		builder.setTitleVisibility(View.GONE);
		builder.show();
    }

	/**
	 * This static flow ignores the instance callback, saves no preferences and posts no event.
	 * Agree and disagree are only forwarded to agreementListener, which may be null. The visible
	 * close icon dismisses the dialog without calling either method.
	 */
	public static void showUserAgreementDialog(final Context context, final AgreementListener agreementListener) {
		Logger.debug("StartPagePresenter：showUserAgreementDialog:entry!");
		PrivacyDialogBuilder  builder = new PrivacyDialogBuilder(context).create().setCloseVisible(true); 
		// The user_agreement string is formatted with the pre-text string as its argument.
		builder.setMessage(context.getResources().getString(R.string.user_agreement,context.getResources().getString(R.string.str_user_need_know_pre_text)),
				buildAgreementLinks(context),
				new ClickableLinkSpan.OnLinkClickListener() {
					@Override
					public void onLinkClick(String url) {
						BrowserActivity.launch(context, "", url);
					}
					});  
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(agreementListener != null) {
					agreementListener.onDisagree();
				}
			}
		});
		
		// Null text hides the negative button. With no listener and no auto-dismiss, its handler
		// would do nothing if it were shown.
		builder.setNegativeButton(null, null, false);
		
		// In this flow the browse button is the disagree choice, and it also dismisses the dialog.
		builder.setBrowseButton(context.getString(R.string.cn_not_agree), new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
				if(agreementListener != null) {
					agreementListener.onDisagree();
				}
            }  
		}, true);  
		
		builder.setPositiveButton(context.getString(R.string.user_agree),R.color.red_1,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(agreementListener != null) {
					agreementListener.onAgree();
				}
            }
        }, true);
        builder.setTitle(context.getString(R.string.str_user_need_know_tip));
        builder.show();
    }

    /**
     * 检查是否需要显示隐私弹框，并回调结果
     *
     * @param context  context
     * @param callback callback
     */
    public void checkAndCallback(final Context context, final ResultCallback callback) {
        // Wraps the caller's callback so that every result first passes through
        // NativeLibLoader.checkAndInitScanner. The caller is reached only when that Runnable runs.
        // The field is replaced even when the caller's callback is null.
        this.callback = new ResultCallback() {
            @Override
            public void onResult(final boolean isAgreePolicy, final boolean finish) {
                Logger.debug(TAG, " check and call back: ");
                NativeLibLoader.checkAndInitScanner(context, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(isAgreePolicy, finish);
                        }
                    }
                });
            }
        };
        // A null caller callback means nothing is shown or reported, but the wrapper installed
        // above remains the stored callback.
        if (callback == null) {
            return;
        }
        // When no dialog is needed, (true, false) goes to the wrapper directly rather than through
        // notifyResult(), so nothing is saved and no event is posted.
        if (shouldShowPrivacy()) {
            showPrivacyDialog(context);
        } else {
            this.callback.onResult(true, false);
        }
    }

    /**
     * Needs the callback field to be set, by the constructor or by checkAndCallback(). Google
     * channels and non-Chinese languages report agreement at once, and only Chinese non-Google
     * builds call the network.
     */
    public void checkWithNet(final Context context) {
        if(callback == null) {
            return;
        }
        if (!ChannelUtils.isNotGoogle(BaseApplication.getInstance())) {
            callback.onResult(true, false);
            return;
        }
        if (LocaleInfo.isChineseLanguage(context)) {
            Logger.debug("checkAndCallbackWithNet：call net:entry!");
            TranslationRequests.fetchServerConfig(ApiUrls.getConfigUrl(context),
                    new app.net.ResultCallback<ServerConfig>(context, false, true) {
                        @Override
                        public void onFailure(Call<ServerConfig> call, Throwable t) {
                            // On network failure the decision uses whatever server version is
                            // already stored.
                            super.onFailure(call, t);
                            Logger.debug("checkAndCallbackWithNet：call net:onFailure!");
                            if (shouldShowPrivacy()) {
                                showPrivacyDialog(context);
                            } else {
                                callback.onResult(true, false);
                            }
                        }

                        @Override
                        public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
                            super.onResponse(call, response);
                            Logger.debug("checkAndCallbackWithNet：call net:success back!");
                            ServerConfig serverConfig = response.body();
                            if (serverConfig != null) {
                                Logger.debug("checkAndCallbackWithNet：call net:success back:version=" + serverConfig.getPrivacyVersion());
                                // The fresh server version is stored before the decision, so
                                // shouldShowPrivacy() compares it against the local version.
                                AppConfigPrefs.setUserPrivacyServerVersion(serverConfig.getPrivacyVersion());
                                if (shouldShowPrivacy()) {
                                    showPrivacyDialog(context);
                                } else {
                                    callback.onResult(true, false);
                                }
                            } else {
                                // A null body leaves the stored server version unchanged and
                                // reports agreement without showing anything.
                                callback.onResult(true, false);
                            }
                        }
                    });
        } else {
            callback.onResult(true, false);
        }
    }

    /**
     * Main consent dialog. Disagree runs showNotAgreeDialog() and then dismisses this dialog.
     * Browse and cancel report (false, false), which continues without consent or exit. Agree
     * saves consent through notifyResult().
     */
    public void showPrivacyDialog(final Context context) {
        Logger.debug("StartPagePresenter：showUserAgreementDialog:entry!");
        final PrivacyDialogBuilder builder = new PrivacyDialogBuilder(context).create();
        builder.setMessage(context
                        .getString(R.string.user_privacy_content),
                buildPrivacyLinks(context),
                new ClickableLinkSpan.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(String url) {
                        BrowserActivity.launch(context, "", url);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyResult(false,false);
            }
        });

        builder.setNegativeButton(context.getString(R.string.user_not_agree), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotAgreeDialog(context);
            }
        }, true);
        builder.setBrowseButton(context.getString(R.string.user_not_agree_to_browser), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyResult(false,false);
            }
        }, true);
        builder.setPositiveButton(context.getString(R.string.user_agree),R.color.red_1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyResult(true,false);
            }
        }, true);
        builder.setTitle(context.getString(R.string.user_agreement_title));
        builder.show();
    }
}
