/*
 * Drives the personal-center screen: it shows the cached profile, changes the avatar, binds
 * third-party accounts and logs out, with the view reached through the inherited view field. An
 * avatar change runs as a chain: action sheet, then permission request, then the picture selector
 * with a 1:1 crop, then a 320 px decode, then a PNG written on a background thread, then a file
 * upload, and finally a profile update whose returned avatar is written into the cached user info.
 * A bind runs from the LoginManager2 result to LoginTask on the UI thread, then bindOauth, then
 * UserInfoCallback, which reloads the full profile, and then BindCallback, which saves it, posts
 * it on EventBus and tells the view which account is bound. Async callbacks check isViewAttached
 * before touching the view, and the loading indicator shown at the start of each flow is hidden on
 * each outcome path. The userInfo field is filled by start() and after an avatar update, and
 * modifyNickName reads it.
 */
package app.profile;

import org.greenrobot.eventbus.EventBus;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.UriUtils;
import com.ellevik.scannerhd.cloud.nickname.NickNameModifyActivity;
import com.ellevik.scannerhd.cloud.user.head.ShowHeadImageActivity;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.core.user.bean.CloudBaseUserInfo;
import com.ellevik.scannerhd.core.user.bean.CloudUserInfo;
import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.core.utils.PictureSelectUtil;
import com.ellevik.scannerhd.core.view.dialog.ActionSheetDialog;
import com.ellevik.scannerhd.login.LoginTypeEnum;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.request.entity.UploadFileBackEntity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import http.HttpClient2;
import api.ServerApi;
import app.account.oauth.ThirdPartyAccountApi;
import app.file.AppDirs;
import app.file.BitmapUtils;
import app.file.PermissionUtils;
import app.net.ResultCallback;
import cloud.pelrivio.ProfileUpdater;
import logging.Logger;
import login.LoginManager2;
import model4.PersonalInfoHolder;
import mvp.BasePresenter;
import bolts.Task;
import ui.dialog.Toaster;
import user.UserManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nested listener and callback classes do not capture locals; each holds the previous stage,
 * so the later stages reach this presenter and the login type through chains such as
 * loginTask.loginCallback.presenter.
 */
public class UserInfoPresenter extends BasePresenter<PersonalCenterView> implements PersonalCenterPresenter {
    /**
     * Profile last pushed to the view, from loadUserInfo or a successful avatar update. It is null
     * until start() runs, or when UserManager holds none; modifyNickName then falls back to an
     * empty nickname.
     */
    private PersonalInfo userInfo;
    /**
     * Built on the first dealPicSourceSelect call and reused afterwards, so the crop options and
     * listener are set up once per presenter; only the camera-or-gallery source changes per use.
     */
    private PictureSelectUtil.PictureSelectFragment pictureSelector;
    /**
     * Built on the first showPhotoSourceDialog call and reused; its two item listeners call back
     * into this presenter.
     */
    private ActionSheetDialog actionSheet;

    public UserInfoPresenter(PersonalCenterView view) {
        super(view);
    }

    /**
     * Square crop settings with aspect 1:1 and a 320x320 output, which is the same bound
     * handleSelectedUri uses when it decodes the picked file.
     */
    private PictureSelectUtil.CropOptions createPictureOptions() {
        PictureSelectUtil.CropOptions options = new PictureSelectUtil.CropOptions();
        options.setAspectX(1);
        options.setAspectY(1);
        options.setOutputX(320);
        options.setOutputY(320);
        options.setScale(true);
        options.setScaleUpIfNeeded(true);
        return options;
    }

    /**
     * Writes the bitmap to a new PNG on the background executor, then on the UI thread checks the
     * file and starts uploadHeadToServer. A null bitmap is logged and dropped before any loading
     * is shown, so that path needs no hideLoading.
     */
    private void dealHeadBitmap(Bitmap selectBitmap) {
        if (selectBitmap == null) {
            Logger.error("dealHeadBitmap:" + "selectBitmap is null>error!");
            return;
        }

        // Loading is shown here. Each failure branch below, and every outcome of the later upload
        // and profile-update callbacks, hides it again.
        if (isViewAttached()) {
            view.showLoading(BaseApplication.getInstance().getResources().getString(R.string.uploading));
        }

        Task.call(
                () -> {
                    // The file name is the current epoch milliseconds plus ".png", so successive
                    // saves get distinct files unless two fall in the same millisecond.
                    final File dir = AppDirs.getHeadDir(BaseApplication.getInstance());
                    final String path =
                            new File(dir.getAbsoluteFile(), System.currentTimeMillis() + ".png")
                                    .getAbsolutePath();
                    Logger.debug("dealHeadBitmap path=" + path);
                    // Android's Bitmap.compress ignores the quality argument for PNG, which is
                    // lossless, so the 90 has no effect on the output here.
                    BitmapUtils.compressToFile(path, selectBitmap, Bitmap.CompressFormat.PNG, 90);
                    return path;
                },
                Task.BACKGROUND_EXECUTOR)
            .continueWith(
                (task) -> {
                    // With bolts, getResult() is null when the background callable threw, so this
                    // empty check also covers a failed directory lookup or write, not just an
                    // empty path.
                    String headPath = task.getResult();
                    if (TextUtils.isEmpty(headPath)) {
                        Toaster.showResource(R.string.upload_failed);
                        if (isViewAttached()) {
                            PersonalCenterView view = this.view;
                            view.hideLoading();
                        }
                        return null;
                    }

                    // Confirms that compressing really produced a file before the upload is
                    // attempted; a missing file gets the same toast and hideLoading as an empty
                    // path.
                    File headFile = new File(headPath);
                    if (!headFile.exists()) {
                        Toaster.showResource(R.string.upload_failed);
                        if (isViewAttached()) {
                            PersonalCenterView view = this.view;
                            view.hideLoading();
                        }
                        return null;
                    }

                    // The upload callbacks take over from here, including hiding the loading
                    // indicator and showing the final toast.
                    uploadHeadToServer(headPath);
                    return null;
                },
                Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Does nothing when the view is detached. Otherwise a picked and cropped image arrives in
     * onImageSelected and flows on through handleSelectedUri into dealHeadBitmap.
     */
    private void dealPicSourceSelect(boolean isByCamera) {
        Logger.debug("--> dealPicSourceSelect() isCamera=" + isByCamera);
        if (isViewAttached()) {
            if (pictureSelector == null) {
                PictureSelectUtil.CropOptions options = createPictureOptions(); // 设置基本属性
                // The cast requires the view's activity to be an AppCompatActivity;
                // PictureSelectUtil is built on it.
                pictureSelector =
                        PictureSelectUtil.newInstance((AppCompatActivity) view.getActivity())
                            .setCropOptions(options)
                            .setListener(
                                    new PictureSelectUtil.PictureSelectListener() {
                                        @Override
                                        public void onImageSelected(Uri resultUri) {
                                            Logger.debug("--> dealPicSourceSelect() onCallback");
                                            handleSelectedUri(resultUri);
                                        }

                                        @Override
                                        public void onPermissionsDenied(List<String> deniedList) {
                                            Logger.debug("--> hasNoPermission() onCallback");
                                            // If CAMERA is among the denied permissions, the
                                            // camera message wins; any other denial, such as
                                            // storage alone, gets the file-read message.
                                            if (deniedList.contains(Manifest.permission.CAMERA)) {
                                                Toaster.showResource(R.string.no_camera_permission);
                                            } else {
                                                Toaster.showResource(R.string.no_file_read_permission);
                                            }
                                        }

                                        // Cancelling needs no cleanup, because loading is only
                                        // shown later in dealHeadBitmap.
                                        @Override
                                        public void onCancel() {
                                        }
                                    });
            }

            // The source is set on every call because the selector is shared between the camera
            // and album items.
            if (isByCamera) {
                pictureSelector.useCamera();
            } else {
                pictureSelector.useGallery();
            }

            pictureSelector.start();
        }
    }

    /**
     * Decodes the picked file bounded to 320x320 px, which matches the crop output. If decoding
     * yields null, dealHeadBitmap logs it and stops without showing loading.
     */
    private void handleSelectedUri(Uri selectUri) {
        Bitmap bitmap = ImageUtils.getBitmap(UriUtils.uri2File(selectUri), 320, 320);
        dealHeadBitmap(bitmap);
    }

    /**
     * Keeps the cached UserManager profile in the field for modifyNickName and hands the same
     * object to the view, passing null through unchanged.
     */
    private void loadUserInfo() {
        PersonalInfo info = UserManager.getInstance().getPersonalInfo();
        userInfo = info;

        if (isViewAttached()) {
            PersonalCenterView view = this.view;
            view.showUserInfo(info);
        }
    }

    /**
     * Returns the "access_token" value of the login JSON, or "" when the input is empty, is not
     * valid JSON, or lacks the key, since getString throws JSONException for a missing key and
     * that is caught. For example {"access_token":"abc","openid":"x"} gives "abc".
     */
    final String parseAccessToken(String userInfoJson) {
        if (TextUtils.isEmpty(userInfoJson)) {
            return "";
        }

        String token = "";
        try {
            JSONObject object = new JSONObject(userInfoJson);
            token = object.getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Same pattern for "openid". Android's getString coerces non-string values, so {"openid":123}
     * gives "123", while a missing key gives "".
     */
    final String parseOpenId(String userInfoJson) {
        if (TextUtils.isEmpty(userInfoJson)) {
            return "";
        }

        String id = "";
        try {
            JSONObject object = new JSONObject(userInfoJson);
            id = object.getString("openid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Same pattern for the "token" key; LoginTask uses it instead of "access_token" only for
     * Facebook logins.
     */
    final String parseToken(String userInfoJson) {
        if (TextUtils.isEmpty(userInfoJson)) {
            return "";
        }

        String id = "";
        try {
            JSONObject object = new JSONObject(userInfoJson);
            id = object.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Second step of an avatar change: sends the uploaded file URL as the avatar, with an empty
     * first argument. On success it copies the avatar returned by the server into the cached
     * CloudUserInfo, saves it and refreshes the view.
     */
    private void setHeadUrlToServer(String headUrl) {
        ProfileUpdater.updateProfile(
                "",
                headUrl,
                new ResultCallback<BaseEntity<CloudUserInfo>>(this.view.getActivity(), false, true, true) {
                    @Override
                    public void onSessionExpired() {
                        super.onSessionExpired();
                        if (isViewAttached()) {
                            PersonalCenterView view = UserInfoPresenter.this.view;
                            view.hideLoading();
                            view.onLoginExpired();
                        }
                    }

                    @Override
                    public void onRequestFinished(BaseEntity<CloudUserInfo> baseEntity) {
                        super.onRequestFinished(baseEntity);
                        // This override shows the upload-failed toast, logs and hides loading, so
                        // it is the failure handling for this request.
                        Toaster.showResource(R.string.upload_failed);
                        Logger.warn("setHeadUrlToServer:" + "onFail!");
                        if (isViewAttached()) {
                            PersonalCenterView view = UserInfoPresenter.this.view;
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(BaseEntity<CloudUserInfo> baseEntity) {
                        super.onSuccess(baseEntity);
                        Toaster.showResource(R.string.upload_success);
                        if (isViewAttached()) {
                            PersonalCenterView view = UserInfoPresenter.this.view;
                            view.hideLoading();
                        }

                        // Loading was already hidden above, so returning on a null payload leaves
                        // no indicator behind, but the success toast has also already been shown.
                        CloudUserInfo datePayload = baseEntity.getPayload();
                        if (datePayload == null) {
                            Logger.error("setHeadUrlToServer:" + "datePayload is null>error!");
                            return;
                        }
                        // Re-reads UserManager instead of using the field, and the field is
                        // replaced with this value even when it is null.
                        PersonalInfo userInfo = UserManager.getInstance().getPersonalInfo();
                        if (userInfo != null) {
                            CloudUserInfo cloudUserInfo = userInfo.getUser_info();
                            if (cloudUserInfo != null) {
                                cloudUserInfo.setAvatar(datePayload.getAvatar());
                                UserManager.getInstance().saveUserInfo(cloudUserInfo);
                            }
                        }
                        UserInfoPresenter.this.userInfo = userInfo;
                        if (isViewAttached()) {
                            PersonalCenterView view = UserInfoPresenter.this.view;
                            view.showUserInfo(userInfo);
                        }
                    }
                });
    }

    /**
     * Builds the two-item sheet once. "Take photo" asks for the camera permissions with an
     * explanation, and the album item asks for storage permissions. Granted and already-granted
     * both end in dealPicSourceSelect, while a denial only shows a toast.
     */
    private void showPhotoSourceDialog() {
        if (actionSheet == null) {
            String picTitle = this.view.getActivity().getString(R.string.take_photo);
            String albumTitles = this.view.getActivity().getString(R.string.get_pic_from_album);

            actionSheet =
                    new ActionSheetDialog(this.view.getActivity())
                            .builder()
                            .setCancelable(true)
                            .setCancelOnOutsideTouch(true)
                            .addItem(
                                    picTitle,
                                    ActionSheetDialog.SheetItemColor.Red,
                                    new ActionSheetDialog.ItemClickListener() {
                                        @Override
                                        public void onItemClick(int which) {
                                            Logger.debug("onClick takePhoto");
                                            // The two Chinese strings are the title and
                                            // explanation shown with the permission request,
                                            // telling the user why camera and storage access are
                                            // needed for the avatar.
                                            PermissionUtils.requestPermissions(
                                                    UserInfoPresenter.this.view.getActivity(),
                                                    PermissionUtils.getCameraPermissions(),
                                    "口带扫描仪请求拍照和存储权限",
                                    "拍照权限用于拍摄头像, 存储权限用于存储拍摄的照片和上传头像",
                                                    new PermissionUtils.PermissionCallback() {
                                                        @Override
                                                        public void onGranted() {
                                                            dealPicSourceSelect(true);
                                                        }

                                                        @Override
                                                        public void onDenied() {
                                                            Toaster.showResource(R.string.no_camera_permission);
                                                        }

                                                        @Override
                                                        public void onAlreadyGranted() {
                                                            dealPicSourceSelect(true);
                                                        }
                                                    });
                                        }
                                    })
                            .addItem(
                                    albumTitles,
                                    ActionSheetDialog.SheetItemColor.Red,
                                    new ActionSheetDialog.ItemClickListener() {
                                        @Override
                                        public void onItemClick(int which) {
                                            // 如果使用外部存储,先判断是否有权限
                                            if (Build.VERSION.SDK_INT
                                                >= Build.VERSION_CODES.R) {
                                                if (Environment.isExternalStorageManager()) {
                                                    dealPicSourceSelect(false);
                                                    return;
                                                }
                                            }
                                            PermissionUtils.requestPermissions(
                                                    UserInfoPresenter.this.view.getActivity(),
                                                    PermissionUtils.getStoragePermissions(),
                                                    new PermissionUtils.PermissionCallback() {
                                                        @Override
                                                        public void onGranted() {
                                                            dealPicSourceSelect(false);
                                                        }

                                                        @Override
                                                        public void onDenied() {
                                                            Toaster.showResource(
                                                                    R.string
                                                                        .no_file_read_permission);
                                                        }

                                                        @Override
                                                        public void onAlreadyGranted() {
                                                            dealPicSourceSelect(false);
                                                        }
                                                    });
                                        }
                                    });
        }

        // Shown on each call; the same dialog instance is reused across calls.
        actionSheet.show();
    }

    /** 第三方登录 */
    public void thirdPartyLogin(LoginTypeEnum loginType) {
        LoginManager2.login(
                this.view.getActivity(), loginType, new UserInfoPresenter.ThirdLoginListener(this, loginType));
    }

    @Override
    public void loginWithWechat() {
        thirdPartyLogin(LoginTypeEnum.WECHAT);
    }

    @Override
    public void loginWithGoogle() {
        thirdPartyLogin(LoginTypeEnum.GOOGLE);
    }

    @Override
    public void loginWithFacebook() {
        thirdPartyLogin(LoginTypeEnum.FACEBOOK);
    }

    /** 退出登录 */
    @Override
    public void logout() {
        this.view.showLoading("");
        HttpClient2.logout(
                new ResultCallback<BaseEntity<Object>>(this.view.getActivity(), false, true, true) {
                    @Override
                    public void onSessionExpired() {
                        super.onSessionExpired();
                        if (isViewAttached()) {
                            PersonalCenterView view = UserInfoPresenter.this.view;
                            view.hideLoading();
                            view.onLoginExpired();
                        }
                    }

                    @Override
                    public void onRequestFinished(BaseEntity<Object> baseEntity) {
                        // Failure handling: the view gets the server message when a response body
                        // exists, and the generic network error when the body is null.
                        super.onRequestFinished(baseEntity);
                        if (isViewAttached()) {
                            PersonalCenterView view = UserInfoPresenter.this.view;
                            view.hideLoading();
                            if (baseEntity != null) {
                                view.showErrorMsg(baseEntity.getMsg());
                            } else {
                                view.showNetworkError();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(BaseEntity<Object> baseEntity) {
                        // The VIP session is cleared before delegating to super.onSuccess and
                        // before the view learns of the logout.
                        VipManager.clearVipSession();
                        super.onSuccess(baseEntity);
                        if (isViewAttached()) {
                            PersonalCenterView view = UserInfoPresenter.this.view;
                            view.hideLoading();
                            view.onLogoutSuccess();
                        }
                    }
                });
    }

    @Override
    public void openAccountInfo() {
        // Passes whether UserManager reports a cloud login, so the view decides what account
        // screen to show.
        if (isViewAttached()) {
            boolean isCloudLogined = UserManager.getInstance().isLoggedIn();
            PersonalCenterView view = this.view;
            view.showAccountInfo(isCloudLogined);
        }
    }

    @Override
    public void modifyNickName() {
        // Prefills the editor with the cached nickname, or "" when userInfo or its user_info is
        // null, for example before start() has run.
        String nickname = "";
        if (userInfo != null) {
            CloudUserInfo cloudUserInfo = userInfo.getUser_info();
            if (cloudUserInfo != null) {
                nickname = cloudUserInfo.getNickname();
            }
        }
        NickNameModifyActivity.start(this.view.getActivity(), nickname);
    }

    /**
     * First step of an avatar change: uploads the PNG, and on a non-null payload passes its
     * file_url to setHeadUrlToServer, which then owns the toast and hideLoading. The callback is
     * built with the application context and three flags, unlike the four-flag activity callbacks
     * elsewhere.
     */
    public void uploadHeadToServer(String headPath) {
        File file = new File(headPath);
        ServerApi.uploadFile(
                file,
                new ResultCallback<BaseEntity<UploadFileBackEntity>>(
                        BaseApplication.getInstance(), false, true) {
                    @Override
                    public void onRequestFinished(BaseEntity<UploadFileBackEntity> baseEntity) {
                        super.onRequestFinished(baseEntity);
                        Toaster.showResource(R.string.upload_failed);
                        Logger.warn("uploadHeadToServer:" + "onFail!");
                        if (isViewAttached()) {
                            PersonalCenterView view = UserInfoPresenter.this.view;
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(BaseEntity<UploadFileBackEntity> baseEntity) {
                        super.onSuccess(baseEntity);
                        Logger.warn("uploadHeadToServer:" + "onSuccess!");
                        UploadFileBackEntity datePayload = baseEntity.getPayload();
                        // A response without a payload is treated like a failure: loading is
                        // hidden, a toast is shown and the avatar update stops.
                        if (datePayload == null) {
                            Logger.error("uploadHeadToServer:" + "datePayload is null>error!");
                            if (isViewAttached()) {
                                PersonalCenterView view = UserInfoPresenter.this.view;
                                view.hideLoading();
                            }
                            Toaster.showResource(R.string.upload_failed);
                            return;
                        }
                        setHeadUrlToServer(datePayload.getFile_url());
                    }
                });
    }

    @Override
    public void showAvatar(AvatarImageView view) {
        PersonalInfo info = UserManager.getInstance().getPersonalInfo();
        if (info == null || info.getUser_info() == null) {
            return;
        }

        if (isViewAttached()) {
            ShowHeadImageActivity.start(this.view.getActivity(), info.getUser_info().getAvatar(), view);
        }
    }

    @Override
    public void selectHeadImage() {
        showPhotoSourceDialog();
    }

    @Override
    public void start() {
        super.start();
        loadUserInfo();
    }

    /**
     * Errors are only logged. Loading is first shown in LoginTask, after a successful login, so a
     * failed login has nothing to hide.
     */
    private class ThirdLoginListener implements login.LoginCallback {
        final LoginTypeEnum loginType;
        final UserInfoPresenter presenter;

        ThirdLoginListener(UserInfoPresenter presenter, LoginTypeEnum loginType) {
            this.presenter = presenter;
            this.loginType = loginType;
        }

        @Override
        public void onError(final Exception e) {
            Logger.debug("loginFailed wechat login = " + e.toString());
        }

        @Override
        public void onSuccess(final String userInfoJson) {
            Logger.debug("bindThird userInfoJson = " + userInfoJson);
            // Runs LoginTask on the UI thread because it touches the view right away.
            Task.call(new UserInfoPresenter.LoginTask(this, userInfoJson), Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Turns the provider's user JSON into a bindOauth request for the current usercode. The return
     * value is unused.
     */
    private class LoginTask implements Callable<Boolean> {
        final String userInfoJson;
        final UserInfoPresenter.ThirdLoginListener loginCallback;

        LoginTask(ThirdLoginListener callback, String userInfoJson) {
            this.loginCallback = callback;
            this.userInfoJson = userInfoJson;
        }

        @Override
        public Boolean call() {
            final UserInfoPresenter presenter = this.loginCallback.presenter;
            if (presenter.isViewAttached()) {
                PersonalCenterView view = presenter.view;
                view.showLoading("");
            }

            String userId = UserManager.getInstance().getUserCode();
            // Facebook's JSON carries its token under "token"; the other providers carry it under
            // "access_token". A missing key becomes "" rather than failing.
            String access_token =
                    this.loginCallback.loginType == LoginTypeEnum.FACEBOOK
                            ? presenter.parseToken(this.userInfoJson)
                            : presenter.parseAccessToken(this.userInfoJson);
            String openid = presenter.parseOpenId(this.userInfoJson);
            // Account type code sent to the server
            String loginType = "";
            // WECHAT maps to "1", FACEBOOK to "2" and GOOGLE to "3", the same codes BindCallback
            // passes to getThirdPartyInfo. Any other login type is sent as "".
            switch (loginCallback.loginType) {
                case WECHAT:
                    loginType = "1";
                    break;
                case FACEBOOK:
                    loginType = "2";
                    break;
                case GOOGLE:
                    loginType = "3";
                    break;
            }
            ThirdPartyAccountApi.bindOauth(
                    loginType,
                    userId,
                    access_token,
                    openid,
                    new UserInfoPresenter.UserInfoCallback(this, presenter.view.getActivity(), false, true, true));
            return null;
        }
    }

    /**
     * Handles the bindOauth response. On failure it reports a per-provider bind error to the view;
     * on success it reloads the full profile so the view can show the new binding.
     */
    private class UserInfoCallback extends ResultCallback<BaseEntity<CloudBaseUserInfo>> {
        final UserInfoPresenter.LoginTask loginTask;

        UserInfoCallback(
                LoginTask task,
                Context context,
                boolean silent,
                boolean showErrorToast,
                boolean handleSessionExpired) {
            super(context, silent, showErrorToast, handleSessionExpired);
            this.loginTask = task;
        }

        @Override
        public void onSessionExpired() {
            super.onSessionExpired();
            if (this.loginTask.loginCallback.presenter.isViewAttached()) {
                PersonalCenterView view = this.loginTask.loginCallback.presenter.view;
                view.hideLoading();
                view.onLoginExpired();
            }
        }

        @Override
        public void onRequestFinished(BaseEntity<CloudBaseUserInfo> baseEntity) {
            super.onRequestFinished(baseEntity);
            if (this.loginTask.loginCallback.presenter.isViewAttached()) {
                PersonalCenterView view = this.loginTask.loginCallback.presenter.view;
                view.hideLoading();
                String errorMsg;
                // The error text is the server's msg when a body came back, and otherwise the
                // network_appear_error string resource.
                if (baseEntity != null) {
                    errorMsg = baseEntity.getMsg();
                } else {
                    errorMsg =
                            BaseApplication.getInstance()
                                .getResources()
                                .getString(R.string.network_appear_error);
                }

                if (this.loginTask.loginCallback.presenter.isViewAttached()) {
                    // Routes the message to the view method for the provider that was being bound;
                    // other login types report nothing.
                    switch (loginTask.loginCallback.loginType) {
                        case WECHAT:
                            view.onWechatBindFailed(errorMsg);
                            break;
                        case FACEBOOK:
                            view.onFacebookBindFailed(errorMsg);
                            break;
                        case GOOGLE:
                            view.onGoogleBindFailed(errorMsg);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        @Override
        public void onSuccess(BaseEntity<CloudBaseUserInfo> baseEntity) {
            super.onSuccess(baseEntity);
            CloudBaseUserInfo userInfo = baseEntity.getPayload();
            if (userInfo != null) {
                // The usercode is saved before the reload below, so getUserCode() there returns
                // the code the server just returned; a null payload keeps the old one.
                UserManager.getInstance().saveUsercode(userInfo.getUsercode());
            }

            // Fully qualified because that presenter has the same simple name as this class.
            app.user2.UserInfoPresenter infoLoader = new app.user2.UserInfoPresenter(new UserInfoPresenter.BindCallback(this));
            PersonalCenterView view = this.loginTask.loginCallback.presenter.view;
            infoLoader.loadUserInfo(
                    view.getActivity(), UserManager.getInstance().getToken(), UserManager.getInstance().getUserCode());
        }
    }

    /**
     * Receives the profile reload that follows a successful bind, and reaches the presenter and
     * login type through userInfoCallback.loginTask.loginCallback.
     */
    private class BindCallback implements app.user2.UserInfoPresenter.UserInfoCallback {
        final UserInfoPresenter.UserInfoCallback userInfoCallback;

        BindCallback(UserInfoCallback callback) {
            this.userInfoCallback = callback;
        }

        @Override
        public void onStarted() {
            UserInfoPresenter presenter = this.userInfoCallback.loginTask.loginCallback.presenter;
            if (presenter.isViewAttached()) {
                PersonalCenterView view = presenter.view;
                view.hideLoading();
                view.onLoginExpired();
            }
        }

        @Override
        public void onInfoLoaded(PersonalInfo info) {
            // The profile is saved, then posted as a PersonalInfoHolder so EventBus subscribers
            // elsewhere can refresh. Only then is the view told which account is bound, read from
            // UserManager with the same "1", "2" and "3" codes LoginTask sent.
            UserManager.getInstance().savePersonalInfo(info);
            EventBus.getDefault().post(new PersonalInfoHolder(info));
            UserInfoPresenter presenter = userInfoCallback.loginTask.loginCallback.presenter;
            if (presenter.isViewAttached()) {
                PersonalCenterView view = presenter.view;
                view.hideLoading();
                switch (userInfoCallback.loginTask.loginCallback.loginType) {
                    case GOOGLE:
                        view.onGoogleBound(UserManager.getInstance().getThirdPartyInfo("3"));
                        break;
                    case WECHAT:
                        view.onWechatBound(UserManager.getInstance().getThirdPartyInfo("1"));
                        break;
                    case FACEBOOK:
                        view.onFacebookBound(UserManager.getInstance().getThirdPartyInfo("2"));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onCompleted() {
            // Reports the bound state the same way as onInfoLoaded, from whatever third-party info
            // UserManager holds at that point.
            UserInfoPresenter presenter = this.userInfoCallback.loginTask.loginCallback.presenter;
            if (presenter.isViewAttached()) {
                PersonalCenterView view = presenter.view;
                view.hideLoading();
                switch (userInfoCallback.loginTask.loginCallback.loginType) {
                    case GOOGLE:
                        view.onGoogleBound(UserManager.getInstance().getThirdPartyInfo("3"));
                        break;
                    case WECHAT:
                        view.onWechatBound(UserManager.getInstance().getThirdPartyInfo("1"));
                        break;
                    case FACEBOOK:
                        view.onFacebookBound(UserManager.getInstance().getThirdPartyInfo("2"));
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
