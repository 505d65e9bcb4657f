/*
 * Starts startup work on a background thread through bolts. It snapshots two feature flags and
 * refreshes VIP status, and each VIP result then triggers a system-config fetch. It also requests
 * the translation language list and caches it when the status is zero. The VIP and language
 * results arrive through their own callbacks and write instance fields. The continuation only logs
 * the background task's error, if any.
 */
package app.privacy;

import bolts.Task;
import bolts.Continuation;

import android.app.Activity;
import android.content.Context;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.request.entity.TranslationLanguageResult;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.LocaleInfo;
import app.net.ResultCallback;
import logging.Logger;
import scanner.translation.TranslationRequests;
import sysconfig.SystemConfigCache;
import sysconfig.SystemConfigManager;

import java.util.List;
import java.util.concurrent.Callable;

public class StartupConfigLoader {
    private static final String TAG = "a";

    private Context context;
    /**
     * Snapshots of feature flags three and four, taken at the start of the background task.
     * applyAdConfig() logs when either was off.
     */
    private boolean nativeAdLoaded;
    private boolean rewardAdLoaded;

    /**
     * Set by the VIP listener just before applyAdConfig() runs. It becomes false when loading
     * fails or the returned info is null.
     */
    private boolean isVip = false;
    private boolean nativeAdEnabled = true;
    private boolean rewardAdEnabled = true;

    public StartupConfigLoader(Context context) {
        this.context = context;
    }

    /**
     * fetchSystemConfig is called once for each VIP result. A VIP user gets a null callback.
     * Anyone else gets a callback that checks flags three and four again after the fetch
     * completes.
     */
    private void applyAdConfig() {
        SystemConfigManager.SystemConfigCallback systemConfigCallback;
        if (isVip) {
            systemConfigCallback = null;
        } else {
            if (!rewardAdLoaded) {
                Logger.debug("requestSystemConfig:not requestRewardAd!");
            }
            if (!nativeAdLoaded) {
                Logger.debug("requestSystemConfig:not requestNativeAd!");
            }

            systemConfigCallback = new SystemConfigManager.SystemConfigCallback() {
                @Override
                public void onComplete() {
                    //原生广告开关
                    if (!SystemConfigManager.isFeatureThreeEnabled()) {
                        Logger.debug("requestSystemConfig:not requestNativeAd!");
                    }
                    if (!SystemConfigManager.isFeatureFourEnabled()) {
                        Logger.debug("requestSystemConfig:not requestRewardAd!");
                    }
                }
            };
        }
        SystemConfigManager.fetchSystemConfig(false, systemConfigCallback);
    }

    public void requestConfig(Activity activity) {

        // The Callable runs on Task.BACKGROUND_EXECUTOR. continueWith sees only exceptions thrown
        // directly in this body, not failures inside the VIP or language callbacks.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                nativeAdLoaded = SystemConfigManager.isFeatureThreeEnabled();
                rewardAdLoaded = SystemConfigManager.isFeatureFourEnabled();

                VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
                    @Override
                    public void onVipLoadFailed() {
                        isVip = false;
                        applyAdConfig();
                    }

                    @Override
                    public void onVipLoaded(UserVipInfo userVipInfo) {
                        isVip = userVipInfo != null && userVipInfo.isUserVip();
                        applyAdConfig();
                    }
                });
                vipManager.refreshVipSilently();

                String languageTag = LocaleInfo.getAppLanguageTag();
                // The list is requested for the app's current language tag, and the payload is
                // saved only when the status is 0.
                TranslationRequests.fetchLanguageList(languageTag, new ResultCallback<BaseEntity<List<TranslationLanguageResult>>>(
                        context, false, true) {
                    @Override
                    public void onRequestFinished(BaseEntity<List<TranslationLanguageResult>> translationSupportLanguageResultBaseEntity) {
                        super.onRequestFinished(translationSupportLanguageResultBaseEntity);
                    }

                    @Override
                    public void onSuccess(BaseEntity<List<TranslationLanguageResult>> translationSupportLanguageResultBaseEntity) {
                        super.onSuccess(translationSupportLanguageResultBaseEntity);
                        if (translationSupportLanguageResultBaseEntity.getStatus() == 0) {
                            try {
                                List<TranslationLanguageResult> ret = translationSupportLanguageResultBaseEntity.getPayload();
                                SystemConfigCache.saveTranslationSupportLanguages(ret);
                            } catch (Exception e) {
                                // A failure while reading or saving the payload is rethrown
                                // unchecked from the callback, outside the Task chain.
                                throw new RuntimeException(e);
                            }
                        }

                    }
                });
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) {
                // getError() is null when the body finished normally, so this logs either the
                // exception or null.
                Logger.debug(TAG, " App Front model:: " + task.getError());

                return null;
            }
        });

    }
}
