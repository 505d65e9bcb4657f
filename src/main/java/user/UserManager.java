/*
 * Process-wide holder of the signed-in user's PersonalInfo. It is read from PersonalInfoStore once
 * and written back on each change. The synchronized methods share the instance lock. Setters edit
 * the cached object and hand it to savePersonalInfo, which replaces the cache and persists it.
 * Getters derive login state, token, user code and server from the nested CloudUserInfo, giving an
 * empty string when there is none. Logout stores null, after which isLoggedIn is false.
 */
package user;

import android.text.TextUtils;

import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;
import com.ellevik.scannerhd.core.user.bean.CloudUserInfo;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.core.user.bean.ThirdUserInfo;

import user.store.PersonalInfoStore;

/**
 * 当前登录的用户，个人信息通过 PersonalInfoStore 保存在本地
 */
public class UserManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UserManager instance;

    private PersonalInfo personalInfo;
    /**
     * A separate flag is needed because null is a valid stored state after logout. Without it,
     * every call would read the store again.
     */
    private boolean loaded;

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public synchronized PersonalInfo getPersonalInfo() {
        if (!loaded) {
            personalInfo = PersonalInfoStore.getPersonalInfo();
            loaded = true;
        }
        return personalInfo;
    }

    public synchronized void savePersonalInfo(PersonalInfo info) {
        personalInfo = info;
        // Marking the cache loaded makes the next get return this value, including null, without
        // reading the store.
        loaded = true;
        PersonalInfoStore.savePersonalInfo(info);
    }

    /**
     * 保存登录返回的用户信息；只有基础信息时只更新 usercode、token 和 api_domain
     */
    public synchronized void saveUserInfo(CloudBaseUserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        PersonalInfo info = getPersonalInfo();
        if (info == null) {
            info = new PersonalInfo();
        }
        // A full CloudUserInfo replaces the stored one. A base-only result is merged into the
        // existing one, which is created first if absent.
        if (userInfo instanceof CloudUserInfo) {
            info.setUser_info((CloudUserInfo) userInfo);
        } else {
            if (info.getUser_info() == null) {
                info.setUser_info(new CloudUserInfo());
            }
            info.getUser_info().saveCloudBaseUserInfo(userInfo);
        }
        savePersonalInfo(info);
    }

    public synchronized void saveUsercode(String usercode) {
        CloudUserInfo userInfo = getCloudUserInfo();
        if (userInfo != null) {
            userInfo.setUsercode(usercode);
            // Here personalInfo is loaded and non-null, because userInfo came from it. The whole
            // object is saved so the change persists.
            savePersonalInfo(personalInfo);
        }
    }

    public synchronized void updateUsername(String username) {
        CloudUserInfo userInfo = getCloudUserInfo();
        if (userInfo != null) {
            userInfo.setNickname(username);
            savePersonalInfo(personalInfo);
        }
    }

    public synchronized void setDiskInfo(DiskInfo diskInfo) {
        PersonalInfo info = getPersonalInfo();
        // With no PersonalInfo, as after logout, the disk info is dropped rather than saved.
        if (info != null) {
            info.setmDisk_info(diskInfo);
            savePersonalInfo(info);
        }
    }

    public DiskInfo getDiskInfo() {
        PersonalInfo info = getPersonalInfo();
        return info == null ? null : info.getmDisk_info();
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    public boolean canUseCloud() {
        // A user with a token but no disk info gives false.
        return isLoggedIn() && getDiskInfo() != null;
    }

    public boolean isEmailBound() {
        CloudUserInfo userInfo = getCloudUserInfo();
        return userInfo != null && !TextUtils.isEmpty(userInfo.getEmail());
    }

    public String getUserCode() {
        CloudUserInfo userInfo = getCloudUserInfo();
        // The empty string appears only when there is no user info; a stored null usercode is
        // returned as is.
        return userInfo == null ? "" : userInfo.getUsercode();
    }

    public String getToken() {
        CloudUserInfo userInfo = getCloudUserInfo();
        return userInfo == null ? "" : userInfo.getToken();
    }

    /**
     * 用户所在服务器的地址，未登录时为空
     */
    public String getSessionId() {
        CloudUserInfo userInfo = getCloudUserInfo();
        return userInfo == null ? "" : userInfo.getApi_domain();
    }

    public String getName() {
        CloudUserInfo userInfo = getCloudUserInfo();
        return userInfo == null ? "" : userInfo.getNickname();
    }

    public String getTelephone() {
        CloudUserInfo userInfo = getCloudUserInfo();
        return userInfo == null ? "" : userInfo.getPhone();
    }

    /**
     * 绑定的第三方账号，type 见 ThirdUserInfo；未绑定时返回 null
     */
    public ThirdUserInfo getThirdPartyInfo(String type) {
        PersonalInfo info = getPersonalInfo();
        if (info == null || info.getUser_bind_list() == null) {
            return null;
        }
        // Null entries are skipped and the first entry whose type matches wins. TextUtils.equals
        // lets a null type match an entry whose type is null.
        for (ThirdUserInfo thirdUserInfo : info.getUser_bind_list()) {
            if (thirdUserInfo != null && TextUtils.equals(type, thirdUserInfo.getType())) {
                return thirdUserInfo;
            }
        }
        return null;
    }

    /**
     * 退出登录：清除本地保存的用户信息
     */
    public synchronized void logout() {
        savePersonalInfo(null);
    }

    private CloudUserInfo getCloudUserInfo() {
        PersonalInfo info = getPersonalInfo();
        return info == null ? null : info.getUser_info();
    }
}
