/*
 * Asks the server whether a newer app version exists and, when an update is needed and the store
 * route applies, prompts the user to open the app market. checkUpdate sends the request and stores
 * the caller's UpdateCallback. The response handlers report to that callback, build the prompt
 * through showUpdateDialog, buildUpdateModel and showAppStoreDialog, and save the newest version
 * code in UserConfigPrefs.
 */
package update;

import android.app.Activity;
import android.content.Context;

import analytics.AnalyticsManager;
import analytics.manager.ActivityStack;
import api.ServerApi;
import app.file.MarketUtils;
import app.file.NumberParseUtil;
import app.net.ResultCallback;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.request.entity.UpdateInfo;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.R;

import logging.Logger;

import mvp.BasePresenter;
import mvp.Presenter;

import account.UserConfigPrefs;

public class UpdatePresenter extends BasePresenter<UpdateView> implements Presenter<UpdateView> {
    public UpdatePresenter(UpdateView updateView) {
        super(updateView);
    }

    /**
     * Replaced on each checkUpdate. Handlers read this field when they run, so the callback from a
     * later call also receives replies to earlier requests still in flight.
     */
    UpdateCallback callback;

    /**
     * Copies the response fields into the model. The title comes from a string resource rather
     * than from the response.
     */
    private UpdateModel buildUpdateModel(final Context context, UpdateInfo updateResponse) {
        UpdateModel model = new UpdateModel();
        model.setContent(updateResponse.getContent());
        model.setDownloadUrl(updateResponse.getDownload_url());
        model.setInnerVersion(updateResponse.getInner_version());
        model.setForceUpdate(updateResponse.getIs_force_update());
        model.setNeedUpdate(updateResponse.getIs_need_update());
        model.setVersion(updateResponse.getVersion());
        model.setTitle(context.getString(R.string.setting_update_found_new_version));
        model.setMarketPackageName(updateResponse.getMarket_package_name());
        return model;
    }

    private void showAppStoreDialog(final Context context, final UpdateModel model) {
        // UpdateDialog shows only for a live Activity, so the dialog uses the top Activity from
        // ActivityStack rather than the given context. With no top Activity, no dialog appears.
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity == null) {
            Logger.error("showAppStoreUpdateDialog:activity is null!");
            return;
        }
        UpdateDialog update = new UpdateDialog(topActivity);
        update.buildView(model);
        update.setListener(new UpdateDialog.UpdateListener() {
            @Override
            public void onLater() {
                AnalyticsManager.getInstance().logEvent("cUpdateLater", null);
            }

            @Override
            public void onUpdate() {
                // Opens the market for the response's package using the original context, then
                // logs the cUpdate event.
                String marketPackageName = model.getMarketPackageName();
                MarketUtils.openMarket(context, marketPackageName);
                AnalyticsManager.getInstance().logEvent("cUpdate", null);
            }
        });
        update.showDialog();
    }

    private void showUpdateDialog(Context context, UpdateInfo updateResponse) {
        UpdateModel model = buildUpdateModel(context, updateResponse);
        // The market dialog needs both the server's goto-market flag and the market package being
        // installed. Otherwise this only logs and no dialog is shown.
        if (updateResponse.isGotoMarket() && MarketUtils.isAppInstalled(context, updateResponse.getMarket_package_name())) {
            Logger.error("showUpdate:show market dialog!!");
            showAppStoreDialog(context, model);
        } else {
            Logger.error("showUpdate:show inner update dialog!!");
        }
    }


    /**
     * 检查应用新版本
     *
     * @param callback 需要的话传一个回调
     * @return true
     */
    public boolean checkUpdate(boolean showProgressDialog, final Activity activity, boolean isForceCheck, UpdateCallback callback) {
        // Stored before the request is sent, so the handlers below can reach it.
        this.callback = callback;
        ServerApi.checkAppUpdate(activity, new ResultCallback<BaseEntity<UpdateInfo>>(activity, false, true) {
            @Override
            public void onRequestFinished(BaseEntity<UpdateInfo> result) {
                // Each time this runs, the callback gets onError: the network error string when
                // result is null, otherwise the server's message.
                super.onRequestFinished(result);
                if (UpdatePresenter.this.callback != null) {
                    UpdatePresenter.this.callback.onError(result == null ? BaseApplication.getInstance().getResources().getString(R.string.network_appear_error) : result.getMsg());
                }
            }

            @Override
            public void onSuccess(BaseEntity<UpdateInfo> result) {
                super.onSuccess(result);
                UpdateInfo updateResponse = result.getPayload();
                // A reply without a payload is reported as a data error, and nothing else happens.
                if (updateResponse == null) {
                    if (UpdatePresenter.this.callback != null) {
                        UpdatePresenter.this.callback.onError("data error!");
                    }
                    return;
                }
                if (UpdatePresenter.this.callback != null) {
                    UpdatePresenter.this.callback.onNeedUpdateResult(updateResponse.getIs_need_update());
                }
                // The dialog appears only for the NEED_UPDATE value; the callback has already
                // received the raw flag in either case.
                if (updateResponse.getIs_need_update() == UpdateInfo.NEED_UPDATE) {//需要
                    showUpdateDialog(activity, updateResponse);
                }
                // Runs for every non-null payload, whether or not an update is needed.
                // inner_version goes through parseDoubleToInt with 0 as the second argument.
                UserConfigPrefs.setNewestVersionCode(NumberParseUtil.parseDoubleToInt(updateResponse.getInner_version(), 0));
            }
        });
        // Always true; the actual outcome arrives only through the callback.
        return true;
    }
}
