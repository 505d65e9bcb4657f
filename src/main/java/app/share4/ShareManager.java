/*
 * Routes share requests to a target chosen by ShareTypeEnum and reports the outcome through a
 * DropboxUploadCallback. shareFile passes one path to shareByType; shareFiles takes a list and
 * also handles SYSTEM using a ShareAppInfo. For the WECHAT system path, QQ and BAIDU_YUN,
 * shareWithChannel looks up a package and activity name from ShareHelper by a channel index (0, 2
 * or 4), and shareToSystem hands a ShareParams to app.share7.ShareManager. GOOGLE_DRIVE, DROP_BOX,
 * EVERNOTE and the direct WECHAT path call their own helpers instead. No state is kept here except
 * the listener passed on to ShareState.
 */
package app.share4;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.share7.ShareCallback;
import app.share7.ShareHelper;
import app.share7.ShareParams;

import com.ellevik.scannerhd.sharelib.ShareTypeEnum;
import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher;
import com.ellevik.scannerhd.sharelib.dropbox.DropboxUploadLauncher.DropboxUploadCallback;

import drive.DriveUploadHelper;
import share.evernote.EvernoteShareHelper;
import wechat.WeChatShareHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享管理类
 */

public class ShareManager {


    /**
     * Stores the listener in the static ShareState slot, replacing any earlier one;
     * ShareState.reset clears it.
     */
    public static void registerListener(ShareTarget listener) {
        ShareState.setListener(listener);
    }

    /**
     * 分享QQ好友
     */
    public static void shareText(Context context, String title, final String text) {
        // Always uses channel index 2, the same index the QQ cases use; success or failure is only
        // logged, and the caller gets no result.
        int type = 2;

        String activityName = ShareHelper.getShareActivityName(type);
        String packageName = ShareHelper.getSharePackageName(type);
        final ShareParams shareParams = new ShareParams();
        shareParams.setSubject(title);
        shareParams.setText(text);

        ShareCallback callback = new ShareCallback() {
            @Override
            public void onSuccess() {
                Log.d("ShareManager", "shareTextToQQ shareSuccess");
            }

            @Override
            public void onError(String errorMsg) {
                Log.e("ShareManager", "shareTextToQQ shareFailed errorMsg= " + errorMsg);
            }
        };

        app.share7.ShareManager shareSender = new app.share7.ShareManager();
        shareSender.setParams(shareParams);
        shareSender.setCallback(callback);
        shareSender.share(context, packageName, activityName);

    }

    /**
     * 分享微信，QQ
     */
    private static void shareWithChannel(Context context, String title, String dataPath,
                                         ArrayList<String> dataPaths, final DropboxUploadCallback callback, int ossIndex) {
        // Both names are looked up from the same index, so package and activity always come from
        // one ShareHelper entry.
        String activityName = ShareHelper.getShareActivityName(ossIndex);
        String packageName = ShareHelper.getSharePackageName(ossIndex);

        shareToSystem(context, title, dataPath, dataPaths, callback, packageName, activityName);

    }


    /**
     * 系统分享
     *
     * @param activityName 此制定系统分享用哪个app进行分享
     * @param packageName
     */
    private static void shareToSystem(Context context, String title, String dataPath,
                                      ArrayList<String> dataPaths, final DropboxUploadCallback callback,
                                      String packageName, String activityName) {
        final ShareParams shareParams = new ShareParams();
        shareParams.setSubject(title);
        // A non-empty single path wins; the list is used only when the path is null or empty, so
        // callers pass null for whichever form they do not use.
        if (!TextUtils.isEmpty(dataPath)) {
            shareParams.setFilePath(dataPath);
        } else {
            shareParams.setFilePaths(dataPaths);
        }


        // Adapts the ShareCallback to the caller's callback, which may be null; on error the
        // message is only logged and onFailed receives an empty string.
        ShareCallback shareCallback = new ShareCallback() {
            @Override
            public void onSuccess() {
                Log.d("ShareManager", "systemShareTo shareSuccess");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String errorMsg) {
                Log.e("ShareManager", "systemShareTo shareFailed errorMsg= " + errorMsg);
                if (callback != null) {
                    callback.onFailed("");
                }
            }
        };
        app.share7.ShareManager shareSender = new app.share7.ShareManager();
        shareSender.setParams(shareParams);
        shareSender.setCallback(shareCallback);
        shareSender.share(context, packageName, activityName);

    }

    /**
     * 系统分享
     *
     * @param info
     */
    private static void shareToSystemWithInfo(Context context, String title, String dataPath,
                                              ArrayList<String> dataPaths, final DropboxUploadCallback callback,
                                              ShareAppInfo info) {
        // A null info ends the call silently: neither callback method runs.
        if (info == null) {
            return;
        }
        String packageName = info.packageName;
        String name = info.activityName;

        shareToSystem(context, title, dataPath, dataPaths, callback, packageName, name);

    }

    /**
     * 根据不同系统分享
     */
    public static void shareByType(Context context, String title, String content, boolean isShareSystem,
                                   String dataPath, DropboxUploadCallback callback, ShareTypeEnum type) {

        switch (type) {
            case WECHAT: {
                //当 文件大小小于 10M 的时候 可选微信智能系统分享
                File file = new File(dataPath);
                // System sharing is chosen if the device runs Android M or older, the file is
                // 10485760 bytes (10 × 1024 × 1024, 10 MiB) or more, or the caller asks for it.
                // Example: a 12 MiB file on API 30 gives true and goes to channel 0; a 3 MiB file
                // with isShareSystem false gives false and goes to WeChatShareHelper. File.length
                // returns 0 for a missing file, so a missing path counts as small.
                boolean shouldWhatSystem =
                        Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
                                || file.length() >= 10485760L
                                || isShareSystem;

                Log.d("ShareTest", "shouldWhatSystem3= ");
                if (!shouldWhatSystem) {
                    WeChatShareHelper.shareFile(context, dataPath, callback);
                } else {
                    shareWithChannel(context, title, dataPath, null, callback, 0);
                }
                break;
            }
            case QQ: {
                shareWithChannel(context, title, dataPath, null, callback, 2);
                break;
            }
            case BAIDU_YUN:
                shareWithChannel(context, title, dataPath, null, callback, 4);
                break;
            case GOOGLE_DRIVE:
                DriveUploadHelper.uploadFile(context, dataPath, callback);
                break;
            case DROP_BOX:
                DropboxUploadLauncher.upload(context, dataPath, callback);
                break;
            case EVERNOTE: {
                EvernoteShareHelper.share(context, title, content, dataPath, callback);
                break;
            }
            // Unlike shareFiles, SYSTEM is not handled here and falls to this branch, which does
            // nothing and calls no callback.
            default:
                break;
        }


    }

    /**
     * 选择某个第三方应用分享文件
     *
     * @param context
     * @param dataPath
     * @param isShareSystem
     * @param callback
     * @param type
     */
    public static void shareFile(Context context, String dataPath, boolean isShareSystem, DropboxUploadCallback callback, ShareTypeEnum type) {
        // Title and content are passed as empty strings; only the EVERNOTE branch of shareByType
        // uses content.
        shareByType(context, "", "", isShareSystem, dataPath, callback, type);
    }

    /**
     * 分享所有图片
     *
     * @param title
     * @param content
     * @param dataPaths
     * @param type
     */
    public static void shareFiles(Context context, String title, String content, boolean isShareSystem, ArrayList<String> dataPaths, final DropboxUploadCallback callback, ShareTypeEnum type, ShareAppInfo shareInfo) {

        switch (type) {
            case WECHAT: {
                //超过10M 的文件发送，自动调用系统分享
                boolean shouldWhatSystem = false;

                // A null list returns before any callback runs. The first path is read, so the
                // list must hold at least one entry.
                if (dataPaths != null) {
                    File file = new File(dataPaths.get(0));
                    // The conditional operator binds last: (API above M && first file under 10 MiB
                    // && at most one path) ? isShareSystem : true. Example: one 5 MiB file on API
                    // 30 with isShareSystem false gives false; two files of any size give true.
                    shouldWhatSystem = Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                            && (file.length() < 10485760L)
                            && dataPaths.size() <= 1 ? (false || isShareSystem) : true;
                } else {
                    return;
                }
                boolean canWeChatSystem = shareInfo.canWeChatSystem;
                Log.d("ShareTest", "shouldWhatSystem1= " + shouldWhatSystem + " canWeChatSystem= " + canWeChatSystem);

                // Channel 0 is used only if both flags are true; otherwise WeChatShareHelper
                // receives only the first path and any others are not shared. shareInfo must be
                // non-null here.
                if (shouldWhatSystem && canWeChatSystem) {
                    shareWithChannel(context, title, null, dataPaths, callback, 0);
                } else {
                    WeChatShareHelper.shareFile(context, dataPaths.get(0), callback);
                }
                break;
            }
            case QQ: {
                shareWithChannel(context, title, null, dataPaths, callback, 2);
                break;
            }
            case BAIDU_YUN: {
                shareWithChannel(context, title, null, dataPaths, callback, 4);
                break;
            }
            case SYSTEM:
                // Goes straight to the package and activity named in shareInfo instead of a
                // ShareHelper index.
                shareToSystemWithInfo(context, title, null, dataPaths, callback, shareInfo);
                break;
            case GOOGLE_DRIVE:
                DriveUploadHelper.uploadFiles(context, dataPaths, callback);
                break;
            case EVERNOTE: {
                EvernoteShareHelper.startUpload(context, title, content, dataPaths, callback);
                break;
            }
            case DROP_BOX:
                DropboxUploadLauncher.uploadFiles(context, dataPaths, callback);
                break;
            default:
                break;
        }
    }


}
