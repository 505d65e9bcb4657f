/*
 * Runs on the UI thread once the files are prepared, turning them into absolute paths and starting
 * the share through ShareManager. It looks up the share type in the helper's table. It then
 * registers a ShareTarget under the current user code and a fresh UUID. The
 * ThirdPartyUploadListener it passes along reads this object's fields to report the result.
 */
package share;

import android.content.Context;

import com.ellevik.scannerhd.scanner.share.entity.SharePlatform;
import com.ellevik.scannerhd.sharelib.ShareTypeEnum;

import app.file.CollectionUtils;
import app.share4.ShareManager;
import app.share4.ShareTarget;
import app.share4.ShareAppInfo;
import user.UserManager;
import app.user.UuidUtils;
import sysconfig.SystemConfigManager;
import logging.Logger;
import bolts.Continuation;
import bolts.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the share's inputs in package-visible fields, which ThirdPartyUploadListener reads once
 * the upload finishes.
 */
class ThirdPartyShareTask implements Continuation<List<File>, Void> {

    final ThirdPartyShareHelper helper;
    final String content;
    final ShareProgressListener listener;
    final int shareTypeIndex;
    final SharePlatform platform;
    final Context context;
    final String title;

    ThirdPartyShareTask(ThirdPartyShareHelper helper, String content, ShareProgressListener listener, int shareTypeIndex, SharePlatform sharePlatform ,
                               Context context, String title) {
        this.helper = helper;
        this.content = content;
        this.listener = listener;
        this.shareTypeIndex = shareTypeIndex;
        this.platform = sharePlatform;
        this.context = context;
        this.title =  title ;
    }

    @Override
    public Void then(Task<List<File>> task) {
        List<File> fileList = task.getResult();
        // Content alone is enough to proceed, even with no files. An empty content string also
        // counts, since only null is rejected.
        if (CollectionUtils.isNotEmpty(fileList) || content != null) {
            //执行分享任务
            ArrayList<String> tempFullPaths = new ArrayList<>();
            if (fileList != null) {
                for (File file : fileList) {
                    tempFullPaths.add(file.getAbsolutePath());
                }
            }

            ShareTypeEnum shareTypeEnum = helper.getShareType(shareTypeIndex);
            // An unknown index stops the share and reports onStart(false, "") before anything is
            // registered.
            if (shareTypeEnum == null) {
                Logger.info("callThirdShare :shareTypeEnum is null>error! clickItemIndex=" +shareTypeIndex);
                if(listener != null) {
                    listener.onStart(false, "");
                }
                return null;
            }

            final String userLabel = UserManager.getInstance().getUserCode();
            final String actionId = UuidUtils.generateUuid();
            // Each share gets a new action id, and the listener is registered before shareFiles is
            // called.
            ShareManager.registerListener(new ShareTarget(userLabel, actionId));
            ShareAppInfo homeSharePlatform = null;
            // With no platform, ShareManager receives null app info.
            if (platform !=null ){
                homeSharePlatform = new ShareAppInfo(platform.getPackageName(), platform.getClsName(),platform.isCanShareSystem());
            }
            ShareManager.shareFiles(context, title, content,SystemConfigManager.isFeatureSevenEnabled(), tempFullPaths, new ThirdPartyUploadListener(this), shareTypeEnum, homeSharePlatform);

        } else {
            // Reached when the file list is null or empty and the content is null.
            Logger.error("callThirdShare: shareFile为空, 或者content为空");
            if(listener != null) {
                listener.onStart(false, "");
            }
        }
        return null;
    }

}
