/*
 * Fetches the user's profile from the server and, on success, saves it, refreshes disk info, hands
 * it to the listener, caches VIP data, sets the analytics user id and posts a RefreshEvent. A
 * single optional UserInfoCallback gets start, loaded and completed notices. Each notice is
 * skipped when that callback is null.
 */
package app.user2;

import android.content.Context;

import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import org.greenrobot.eventbus.EventBus;

import analytics.storage.Analytics;
import user.UserManager;
import app.cloudsync2.CloudProjectDownloadPresenter;
import app.net.ResultCallback;
import app.state.RefreshEvent;
import app.user.UserInfoApi;

/**
 * 用户模块相关操作处理
 */
public class UserInfoPresenter {

    /**
     * May be null, in which case every notify method does nothing.
     */
    private UserInfoCallback callback;//回调处理

    public UserInfoPresenter(UserInfoCallback callback){
        this.callback = callback;
    }

    private void notifyCompleted() {
        if(callback != null) {
            callback.onCompleted();
        }
    }

    private void notifyStarted() {
        if(callback != null) {
            callback.onStarted();
        }
    }

    private void notifyInfoLoaded(PersonalInfo info) {
        if(callback != null) {
            callback.onInfoLoaded(info);
        }
    }

    /**
     * 加载服务器最新的用户信息
     * @param context 上下文
     * @param token token
     * @param uid uid
     */
    public void loadUserInfo(final Context context, String token, String uid) {
        // Uid and token are passed in the order UserInfoApi.getUserInfo takes them.
        UserInfoApi.getUserInfo(uid, token, new ResultCallback<BaseEntity<PersonalInfo>>(context, false, true, true) {

            @Override
            public void onSessionExpired() {
                super.onSessionExpired();
                notifyStarted();
            }

            @Override
            public void onRequestFinished(BaseEntity<PersonalInfo> resultEntity) {
                // The completed notice follows the base class's finish handling.
                super.onRequestFinished(resultEntity);
                notifyCompleted();
            }

            @Override
            public void onSuccess(BaseEntity<PersonalInfo> resultEntity) {
                super.onSuccess(resultEntity);
                // The payload may be null; applyVipInfo and reportUid guard against that.
                PersonalInfo f = resultEntity.getPayload();
                // 保存信息
                UserManager.getInstance().savePersonalInfo(f);
                // 更新磁盘信息
                CloudProjectDownloadPresenter.refreshDiskInfo(context, null);
                // The listener is told only after the profile is saved and disk info refresh is
                // started, so it can read the saved profile.
                notifyInfoLoaded(f);
                // 设置vip信息
                applyVipInfo(f);
                // 统计uid
                reportUid(f);
                // The refresh event goes out last, after the profile, VIP cache and analytics id
                // are all updated.
                EventBus.getDefault().post(new RefreshEvent());
            }
        });
    }

    /**
     * 统计用户uid
     * @param info 用户信息
     */
    private void reportUid(PersonalInfo info) {
        // Nothing is reported when the profile or its user_info part is missing.
        if(info == null || info.getUser_info() == null) {
            return;
        }
        Analytics.setUserId(info.getUser_info().getUid_int());
    }

    /**
     * 保存vip信息
     * @param info 用户信息
     */
    private void applyVipInfo(PersonalInfo info) {
        // Without user_info there is no VIP data, so the VIP cache is left as it was.
        if(info == null || info.getUser_info() == null) {
            return;
        }
        // 设置vip信息
        VipManager.cacheVipInfo(info.getUser_info().createUserVipInfo());
    }

    /**
     * 用户信息处理的回调接口
     */
    public interface UserInfoCallback {

        /**
         * 请求开始
         */
        void onStarted();

        /**
         * 请求成功
         */
        void onInfoLoaded(PersonalInfo info);

        /**
         * 请求结束
         */
        void onCompleted();

    }

}
