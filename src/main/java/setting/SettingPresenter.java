/*
 * Presenter behind the settings screen. Most actions open a BrowserActivity page or another
 * activity through the view's activity. start shows the version name, and checkUpdate runs an
 * UpdatePresenter check that is created on first use and then reused. Update callbacks touch the
 * view only while it is attached. Quick taps on the version text are counted with lastClickTime
 * and clickCount to open DebugActivity.
 */
package setting;

import android.os.SystemClock;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.request.entity.UpdateInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;
import com.ellevik.scannerhd.scanner.vp.setting.about.DebugActivity;
import com.ellevik.scannerhd.scanner.vp.setting.privacysetting.PrivacySettingActivity;

import app.file.AppInfoUtil;

import config.url.ApiUrls;

import account.UserConfigPrefs;

import logging.Logger;

import mvp.BasePresenter;

import ui.dialog.Toaster;

import update.UpdateCallback;
import update.UpdatePresenter;

public class SettingPresenter extends BasePresenter<SettingView> implements SettingActions {
    /**
     * elapsedRealtime of the last version tap, used for the 800 ms window.
     */
    private long lastClickTime;

    /**
     * Taps counted in the current run; reset on a gap or after the debug screen opens.
     */
    private int clickCount;
    private UpdatePresenter updateChecker;

    public SettingPresenter(SettingView view) {
        super(view);
    }

    private void checkForUpdate() {
        if (updateChecker == null) {
            updateChecker = new UpdatePresenter(null);
        }
        // Both callbacks end by calling view.showLoading while attached; onError also toasts the
        // message it receives.
        boolean isUpdateFail = updateChecker.checkUpdate(true, view.getActivity26(), false, new UpdateCallback() {
            @Override
            public void onError(String msg) {
                if (isViewAttached()) {
                    view.showLoading();
                }
                Toaster.showText(msg);
            }

            @Override
            public void onNeedUpdateResult(int isNeedUpdate) {
                Logger.debug("callBackNeedUpdateResult:isNeedUpdate=" + isNeedUpdate);
                // Only the not-needed result shows the already-newest toast; any other value just
                // reaches showLoading.
                if (isNeedUpdate == UpdateInfo.NOT_NEED_UPDATE) {
                    Toaster.showText(BaseApplication.getInstance().getResources().getString(
                            R.string.setting_current_is_newest_ver
                    ));
                }
                if (isViewAttached()) {
                    view.showLoading();
                }
            }
        });
        // A true return shows the request-new-version message through the view; otherwise the
        // updating toast appears at once, before any callback.
        if (isUpdateFail) {
            view.showErrorMessage(BaseApplication.getInstance().getResources().getString(R.string.setting_request_new_version));
        } else {
            Toaster.showResource(R.string.setting_updating);
        }
    }

    private void openBrowser(String title, String url) {
        BrowserActivity.launch(view.getActivity26(), title, url);
    }

    private void showVersion() {
        // Prepends V to the installed version name.
        view.setVersionText("V" + AppInfoUtil.getVersionName(view.getActivity26()));
    }

    private void onVersionClicked(){
        // Example: the first tap resets the count, the next five taps raise it to 5, and the
        // seventh opens DebugActivity; each tap must come within 800 ms of the one before it.
        long current = SystemClock.elapsedRealtime();
        if (current - lastClickTime > 800) {
            clickCount = 0;
        } else if (clickCount >= 5) {
            clickCount = 0;
            DebugActivity.launch(view.getActivity26());
        } else {
            clickCount++;
        }
        lastClickTime = current;
    }

    @Override
    public void openPrivacySetting() {
        PrivacySettingActivity.launch(view.getActivity26());
    }

    @Override
    public void openAgreement() {
        // Opens the getThirdPartySdkUrl page with an empty title.
        openBrowser("",
                ApiUrls.getThirdPartySdkUrl(view.getActivity26()));
    }


    @Override
    public void openPolicy() {
        // Opens the getTermsUrl page with an empty title.
        openBrowser("",
                ApiUrls.getTermsUrl(view.getActivity26()));
    }

    @Override
    public void openHelp() {
        // Opens the getMinorPrivacyUrl page with an empty title.
        openBrowser("",
                ApiUrls.getMinorPrivacyUrl(view.getActivity26()));
    }

    @Override
    public void checkUpdate() {
        checkForUpdate();
    }

    @Override
    public void openThirdPartyList() {
        // Opens the getPrivacyPolicyUrl page with an empty title.
        openBrowser("",
                ApiUrls.getPrivacyPolicyUrl(view.getActivity26()));
    }

    @Override
    public void clickVersion() {
        onVersionClicked();
    }

    @Override
    public void openLicense() {
        // Opens the getPersonalInfoUrl page with an empty title.
        openBrowser("",
                ApiUrls.getPersonalInfoUrl(view.getActivity26()));
    }

    /**
     * Shows the new-version badge when the stored newest version code is above the installed
     * one; nothing is written here.
     */
    @Override
    public void toggleAutoUpdate() {
        // Does nothing when the view is detached.
        if (isViewAttached()) {
            view.setAutoUpdate(AppInfoUtil.isVersionAbove(view.getActivity26(), UserConfigPrefs.getNewestVersionCode()));
        }
    }

    @Override
    public void start() {
        // Only the version label is set here; the badge is refreshed separately through
        // toggleAutoUpdate.
        showVersion();
    }
}
