/*
 * Runs start-up background work: init stores the application context, re-uploads device and
 * push-tag info at most once per 24 hours, and always requests the startup ad. checkUpdate
 * separately asks UpdatePresenter whether a new version exists. The push path builds a tag string
 * and reads the stored client id. It sends both to the server, then writes the id back. When the
 * id is empty, it waits 2 seconds and retries once on a background thread. The context field is
 * set only in init, so the push and ad methods depend on init running first.
 */
package app.melleno;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.request.entity.OpenAdResult;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;

import java.util.HashMap;
import java.util.Map;

import account.UserConfigPrefs;
import ad.openad.OpenAdModel;
import api.ServerApi;
import app.channel.ChannelUtils;
import app.config.AppConfig;
import app.file.AppInfoUtil;
import app.file.LocaleInfo;
import app.file.ScreenUtils;
import app.net.NetHeaders;
import app.net.ResultCallback;
import logging.Logger;
import bolts.Continuation;
import bolts.Task;
import update.UpdateCallback;
import update.UpdatePresenter;
import app.user.UuidUtils;

public class AppStartupTask {

  /**
   * Shared with the delayed task, which overwrites it from a background thread before uploading.
   */
  private String clientId = "";
  private String tagStr;
  private Context context;

  private void checkPushInfo() {
    tagStr = PushTagBuilder.buildTagString(context);
    clientId = AppConfig.getCloudIp(context);
    Logger.debug("checkPushInfo:tagStr=" + tagStr);
    // clientId 为空时，延迟 2 秒后重新获取并上传
    if (TextUtils.isEmpty(clientId)) {
      // There is only one retry: if the id is still empty after the delay, the upload goes out
      // without client_id and saveClientInfo stores nothing.
      Task.delay(2000L).continueWith(new Continuation<Void, Object>() {
        @Override
        public Object then(Task<Void> task) {
          Logger.warn("checkPushInfo:delay upload user info as clientId is null!");
          clientId = AppConfig.getCloudIp(context);
          // 再次上传新的ID和TAG
          uploadUserInfo(clientId, tagStr);
          // 保存ID和TAG
          saveClientInfo();
          return null;
        }
      }, Task.BACKGROUND_EXECUTOR);
    } else {
      // 上传ID和TAG
      uploadUserInfo(clientId, tagStr);
      // 保存ID和TAG
      saveClientInfo();
    }
  }

  /**
   * The outer callback may be null. The wrapper forwards both outcomes only when a callback
   * exists.
   */
  private void checkUpdateInfo(Activity activity, final UpdateCallback callback) {
    UpdatePresenter updatePresenter = new UpdatePresenter(null);
    updatePresenter.checkUpdate(true, activity, true, new UpdateCallback() {
      @Override
      public void onError(String msg) {
        Logger.warn("checkUpdateInfo:callBackFailed!");
        if (callback != null) {
          callback.onError(msg);
        }
      }

      @Override
      public void onNeedUpdateResult(int isNeedUpdate) {
        Logger.warn("checkUpdateInfo:callBackNeedUpdateResult success! isNeedUpdate=" + isNeedUpdate);
        // The time is stamped only on a result, not on error, so a failed check leaves the
        // previous time in place.
        UserConfigPrefs.setCheckUpdateTime(System.currentTimeMillis());
        if (callback != null) {
          callback.onNeedUpdateResult(isNeedUpdate);
        }
      }
    });
  }

  private void updateOpenAdInfo() {
    // 开屏广告信息映射
    Map<String, String> include = new HashMap<>();
    include.put("support_type", OpenAdModel.getSupportedMediaTypesString());
    include.put("width", ScreenUtils.getScreenWidth(context) + "");
    include.put("height", ScreenUtils.getScreenHeight(context) + "");
    // Example: a Google channel build sends channel=3, and any other build sends 2.
    include.put("channel",
        (ChannelUtils.isGoogleChannel(context) ? 3 : 2) + "");
    // 获取开屏广告信息
    ServerApi.fetchStartupAd(include,
        new ResultCallback<BaseEntity<OpenAdResult>>(context, false, true) {

          @Override
          public void onRequestFinished(BaseEntity<OpenAdResult> response) {
            super.onRequestFinished(response);
            Logger.warn("updateOpenAdInfo:onFail!");
          }

          @Override
          public void onSuccess(BaseEntity<OpenAdResult> response) {
            super.onSuccess(response);
            Logger.warn("updateOpenAdInfo:onSuccess!");
            // Exceptions from storing or loading the ad are caught here so they do not escape the
            // network callback.
            try {
              // 下载广告数据
              OpenAdModel.saveAndLoadOpenAd(context, response.getPayload());
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
  }

  private void saveClientInfo() {
    // Both values must be non-empty, but only the id is persisted; the tag is checked and not
    // stored.
    if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(tagStr)) {
      AppConfig.setCloudIp(context, clientId);
    }
  }

  private void uploadUserInfo(String clientId, String tagStr) {
    Context context = this.context;
    Map<String, String> include = new HashMap<>();
    include.put("uuid", UuidUtils.getUuid());
    include.put("os", AppInfoUtil.getModel());
    include.put("user_agent", NetHeaders.getUserAgent());
    include.put("language", LocaleInfo.getPhoneLanguage(context));
    // client_id and tag are optional fields, left out rather than sent empty.
    if (!TextUtils.isEmpty(clientId)) {
      include.put("client_id", clientId);
    }
    // 推送 TAG 字段
    if (!TextUtils.isEmpty(tagStr)) {
      include.put("tag", tagStr);
    }
    // 上传 UUID 等用户信息
    ServerApi.syncUser(include,
        new ResultCallback<BaseEntity<Object>>(context, false, true) {

          @Override
          public void onRequestFinished(BaseEntity<Object> response) {
            super.onRequestFinished(response);
            Logger.warn("uploadUserInfo:onFail!");
          }

          @Override
          public void onSuccess(BaseEntity<Object> response) {
            super.onSuccess(response);
            Logger.warn("uploadUserInfo:onSuccess!");
            // 用户信息发送时间保存
            UserConfigPrefs.setInfoSyncTime(System.currentTimeMillis());
          }
        });
  }

  public void init() {
    context = BaseApplication.getInstance();
    // push信息是否过期，每天更新一次
    long userInfoSyncMs = UserConfigPrefs.getInfoSyncTime();
    // 24*60*60*1000 = 86,400,000 ms, which fits in an int. For example, a sync 25 hours ago
    // triggers checkPushInfo, and one 23 hours ago skips it.
    if ((System.currentTimeMillis() - userInfoSyncMs) >= 24 * 60 * 60 * 1000) {
      checkPushInfo();
    }
    // 更新开屏广告数据
    updateOpenAdInfo();
  }

  public void checkUpdate(Activity activity) {
    checkUpdate(activity, null);
  }

  /**
   * Always returns true; the update result reaches the caller only through the callback.
   */
  public boolean checkUpdate(Activity activity, final UpdateCallback callback) {
    checkUpdateInfo(activity, callback);
    return true;
  }
}
