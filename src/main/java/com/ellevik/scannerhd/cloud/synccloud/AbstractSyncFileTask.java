/*
 * Runs one file's cloud sync as a fixed pipeline whose steps subclasses fill in: fetch project
 * detail, build the project file, check cloud space, zip, then upload. A cancel check runs between
 * each step. A static list of paths now syncing keeps a path from running twice when callers ask
 * for that check. Each add to or removal from that list posts an event on the default EventBus
 * through the UI thread. The result starts as a failure and is returned on every early exit; only
 * uploadFileToServer replaces it.
 */
package com.ellevik.scannerhd.cloud.synccloud;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.cloud.request.cloud.SyncCloudFileResult;

import logging.Logger;
import bolts.Task;
import model4.LabelHolder;
import model4.TitleHolder;

import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractSyncFileTask {
    /**
     * Returned by startSync. SyncStatusCache treats errorCode 1 as over size and any other failure
     * as a plain failure.
     */
    public class SyncResult {
        public boolean success = true;
        public String message = "";
        public int errorCode = 0;//0:失败，1:超额
        public SyncCloudFileResult cloudFile;
        /**
         * Copied from the fileSize field right after the project-file step, so it is set even when
         * later steps fail.
         */
        public long fileSize;
    }

    protected String filePath;
    /**
     * startSync reads this only between steps and after a failed upload.
     */
    protected boolean cancelled = false;
    protected Context context;
    protected SyncResult result;
    protected long fileSize = 0;

    /**
     * Shared by every task instance and holds file paths. startSync guards its contains and add
     * together by synchronizing on this list.
     */
    private static final ListenCopyOnWriteList<String> syncingFiles = new ListenCopyOnWriteList<>();

    private static class ListenCopyOnWriteList<E> extends CopyOnWriteArrayList<E> {
        @Override
        public boolean add(final E element) {
            // Adding posts a LabelHolder for the path through the UI thread executor, then stores
            // the element.
            Task.call(new Callable<Object>() {
                @Override
                public Object call() {
                    EventBus.getDefault().post(new LabelHolder((String) element));
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
            return super.add(element);
        }

        @Override
        public boolean remove(final Object element) {
            final boolean remove = super.remove(element);
            // Only a real removal of a non-empty string posts a TitleHolder, so removing a path
            // that was never added posts nothing.
            if (remove && element instanceof String) {
                String file = (String) element;
                if (!TextUtils.isEmpty(file)) {
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() {
                            EventBus.getDefault().post(new TitleHolder((String) element));
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            }
            return remove;
        }
    }

    protected void onCancelled() {

    }

    /**
     * True while a startSync that used the shared list is between its add and its final remove.
     */
    public static boolean isSyncing(String filePath) {
        return syncingFiles.contains(filePath);
    }

    /**
     * Returns null without running anything when useSyncingFiles is set and the path is already
     * syncing. Otherwise it returns the result object, which reports failure unless the upload
     * step reports success.
     */
    public SyncResult startSync(boolean useSyncingFiles) {
        if (useSyncingFiles) {
            // Locks the list so two threads cannot both see the path missing and both add it.
            synchronized (syncingFiles) {
                if (syncingFiles.contains(filePath)) {
                    return null;
                }
                syncingFiles.add(filePath);
            }
        }

        try {
            //差project 详情
            boolean getProjectResult = getProjectDetail();
            if (!getProjectResult) {
                Logger.error("startSync:getProjectDetail return false>error!");
                // Every exit removes the path, which is what clears isSyncing for it. When
                // useSyncingFiles was false and the path is not listed, the removal does nothing.
                syncingFiles.remove(filePath);
                return result;
            }

            if (cancelled) {
                result.success = false;
                Logger.error("startSync:cancel after getProjectDetail>error!");
                onCancelled();
                syncingFiles.remove(filePath);
                return result;
            }
            //生成项目文件
            boolean projectResult = makeProjectFileToDestFile();
            result.fileSize = fileSize;
            if (!projectResult) {
                Logger.error("startSync:makeProjectFileToDestFile return false>error!");
                syncingFiles.remove(filePath);
                return result;
            }

            if (cancelled) {
                result.success = false;
                Logger.error("startSync:cancel after makeProjectFileToDestFile>error!");
                onCancelled();

                syncingFiles.remove(filePath);
                return result;
            }

            //判断剩余空间是否满足上传
            if (!checkCloudDiskSpace()) {
                // Unlike the other step failures, a false space check also calls handleFailure.
                Logger.error("startSync:checkCloudDiskSpace return false>error!");
                handleFailure(filePath);
                syncingFiles.remove(filePath);
                return result;
            }

            if (cancelled) {
                result.success = false;
                Logger.error("startSync:cancel after checkCloudDiskSpace>error!");
                onCancelled();

                syncingFiles.remove(filePath);
                return result;
            }

            //压缩文件
            boolean needZip = zipFile();
            if (!needZip) {
                Logger.error("startSync:zipFile return false>error!");
                syncingFiles.remove(filePath);
                return result;
            }

            if (cancelled) {
                result.success = false;
                Logger.error("startSync:cancel after zipFile>error!");
                onCancelled();

                syncingFiles.remove(filePath);
                return result;
            }
            //上传文件
            result = uploadFileToServer();
            if (result.success) {
                onSuccess();
            } else {
                // A failed upload counts as cancelled, not as a failure, if cancel was set while
                // it ran; handleFailure is then skipped.
                if (cancelled) {
                    result.success = false;
                    Logger.error("startSync:cancel in uploadFileToServer>error!");
                    onCancelled();
                    syncingFiles.remove(filePath);
                    return result;
                }
                handleFailure(filePath);
            }

        } catch (Exception e) {
            // An exception from any step ends the sync with the current result after the path is
            // removed.
            e.printStackTrace();
            syncingFiles.remove(filePath);
            return result;
        }

        syncingFiles.remove(filePath);
        return result;
    }

    public AbstractSyncFileTask(Context context, String filePath) {
        this.filePath = filePath;
        this.context = context;
        // Starts as a failure with a default message, so each early return in startSync reports
        // failure without further setup.
        result = new SyncResult();
        result.message = "上传失败";
        result.success = false;
    }

    //获得project详情
    protected abstract boolean getProjectDetail() throws Exception;

    protected abstract boolean makeProjectFileToDestFile();

    protected abstract boolean zipFile();

    protected abstract boolean checkCloudDiskSpace();

    protected abstract SyncResult uploadFileToServer();

    protected abstract boolean onSuccess();

    protected abstract void handleFailure(String project);
}
