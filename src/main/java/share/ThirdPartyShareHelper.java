/*
 * Prepares the files for a share to an external app and hands them to ThirdPartyShareTask.
 * shareFiles first fills the static table that maps an index to a ShareTypeEnum. On a Bolts
 * background thread it then either zips the documents into one archive or copies them to a
 * temporary directory. It continues on the UI thread with the resulting file list.
 */
package share;

import android.content.Context;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.share.entity.SharePlatform;
import com.ellevik.scannerhd.sharelib.ShareTypeEnum;

import app.image3.ProjectDirHelper;
import app.share.FileShareManager;
import document.DocRow;
import bolts.Task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 负责分享三方应用的辅助类
 */
public class ThirdPartyShareHelper {

    /**
     * Shared by every instance and filled once by initShareTypeMap. Its keys are the
     * shareTypeIndex values that the PlatformConfig entries assign, plus 15.
     */
    static Map<Integer, ShareTypeEnum> shareTypeMap = new HashMap<Integer, ShareTypeEnum>();

    /**
     * Returns null for an index with no entry, including any lookup made before shareFiles has
     * filled the map.
     */
    final ShareTypeEnum getShareType(int shareType) {
        return shareTypeMap.get(shareType);
    }

    private void initShareTypeMap() {
        // A non-empty map means it was already filled, so repeated shares skip refilling it.
        if (shareTypeMap.size() > 0) {
            return;
        }
        shareTypeMap.put(9, ShareTypeEnum.WECHAT);
        shareTypeMap.put(7, ShareTypeEnum.DROP_BOX);
        shareTypeMap.put(6, ShareTypeEnum.GOOGLE_DRIVE);
        shareTypeMap.put(8, ShareTypeEnum.EVERNOTE);
        shareTypeMap.put(10, ShareTypeEnum.QQ);
        shareTypeMap.put(14, ShareTypeEnum.BAIDU_YUN);
        shareTypeMap.put(15, ShareTypeEnum.SYSTEM);
    }


    public static boolean isWeChatType(int shareType){
        return shareType == 9;
    }



    /**
     * 分享文件到三方
     */
    public void shareFiles(final Context context, final String title, final List<DocRow> shareFile, final String content, final ShareProgressListener listener,
                           final int clickItemIndex, final SharePlatform sharePlatform, final ScannerDirPojo dir, final boolean useZip) {
        initShareTypeMap();

        // clickItemIndex becomes the task's shareTypeIndex, so it must be a key of shareTypeMap
        // for the share to go ahead.
        Task.call(new Callable<List<File>>() {
            @Override
            public List<File> call() throws IOException {
                // The zip path gives a one-file list, or null when the archive does not exist. A
                // null list makes ThirdPartyShareTask share only the content, or report failure
                // when the content is null too.
                if (useZip) {
                    List<File> files = new ArrayList<>();
                    File fileZip = ProjectDirHelper.exportProjectZip(context, dir, shareFile);
                    if (FileUtils.isFileExists(fileZip)) {
                        files.add(fileZip);
                        return files;
                    } else {
                        return null;
                    }

                } else {
                    //执行拷贝文件到临时目录的任务
                    return FileShareManager.copyFilesToTempDir(context, shareFile);
                }

            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new ThirdPartyShareTask(this, content, listener, clickItemIndex, sharePlatform, context, title), Task.UI_THREAD_EXECUTOR);
    }

}
