/*
 * Gets a share link for a file, uploading the file first when needed, and reports the outcome to
 * one static listener and to analytics. getCloudFileLink stores the listener and reads the file's
 * sync status on a background thread. Status 1 goes straight to a link request; anything else
 * starts an upload, and a successful upload asks for the link again with retried set. A first link
 * response with status 2 also starts the upload. Success, failure and over-size reach the listener
 * on the UI thread and then clear it.
 */
package com.ellevik.scannerhd.cloud.synccloud;

import android.content.Context;

import user.UserManager;
import analytics.labels.AnalysisManager;
import app.biz.BizLocator;
import app.cloud.api.CloudFileService;
import app.net.ResultCallback;
import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.CloudSyncStatusPojo;
import logging.Logger;
import bolts.Task;

import java.util.HashMap;
import java.util.concurrent.Callable;

public class CloudLinkDispatcher {
    /**
     * Shared by every request. A second getCloudFileLink call before the first finishes sends the
     * first request's callbacks to the new listener.
     */
    private static CloudLinkListener listener;
    /**
     * 1 once an upload was started for the current request, 0 when the link was requested
     * directly. It is sent with the success analytics event.
     */
    private static int uploadState;

    /**
     * @param status 0:上传分享链接失败，1：上传分享链接成功
     */
    private static void reportStatus(int status) {
        // For example, a success after an upload sends suc=1 and upload=1, while a failure sends
        // only suc=0.
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("suc", status);
        if (status == 1) {
            map.put("upload", uploadState);
        }
        AnalysisManager.eventActionWithMap("diskLink", map);
    }

    private static void notifyFailed(final String filePath, final String errorMessage) {
        // With no listener nothing is reported, not even the analytics event.
        if (listener == null) {
            Logger.error(" callFailed:mGetCloudFileLinkListener is null>error!!");
            return;
        }
        reportStatus(0);
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                // Checked again on the UI thread because a callback queued earlier may have
                // cleared the listener in the meantime.
                if (listener != null) {
                    listener.onFailed(filePath, errorMessage);
                }
                clearListener();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static void notifyOverSize(final String filePath) {
        if (listener == null) {
            Logger.error(" callOverSize:mGetCloudFileLinkListener is null>error!!");
            return;
        }
        // Over size sends no analytics event, unlike success and failure.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                if (listener != null) {
                    listener.onOverSize(filePath);
                }
                clearListener();

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static void notifySuccess(final String filePath, final CloudShareLinkInfo info) {
        if (listener == null) {
            Logger.error(" callSuccess:mGetCloudFileLinkListener is null>error!!");
            return;
        }
        reportStatus(1);
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                if (listener != null) {
                    listener.onSuccess(filePath, info);
                }
                clearListener();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static void notifyUploading() {
        // Set before the listener check, so the upload is recorded even when no one is listening.
        uploadState = 1;
        if (listener == null) {
            Logger.error(" callUploading:mGetCloudFileLinkListener is null>error!!");
            return;
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                if (listener != null) {
                    listener.onUploading();
                }
                // The listener is not cleared here, since a final callback is still to come.
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static void getCloudFileLink(final String filePath, CloudLinkListener cloudLinkListener) {
        listener = cloudLinkListener;
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                // Runs on Task.BACKGROUND_EXECUTOR. A missing row, or any status other than 1, is
                // treated as not uploaded.
                CloudSyncStatusPojo status = BizLocator.getUserBiz().findByPath(UserManager.getInstance().getUserCode(), filePath);
                if (status == null || status.getStatus() != 1) {
                    Logger.debug(" getCloudFileLink:not upload and start upload!");
                    startUpload(filePath);
                } else {
                    uploadState = 0;
                    requestShareLink(filePath, BaseApplication.getInstance(), false);
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    private static void requestShareLink(final String filePath, Context context, final boolean retried) {
        // retried marks the request made after this class's own upload, and stops status 2 from
        // starting another upload.
        CloudFileService.generateShareLink(filePath, new ResultCallback<BaseEntity<CloudShareLinkInfo>>(context, false, true) {
            @Override
            public void onSuccess(BaseEntity<CloudShareLinkInfo> entity) {
                super.onSuccess(entity);
                // A null entity counts as a failure with an empty message.
                if (entity == null) {
                    notifyFailed(filePath, "");
                    return;
                }
                int code = entity.getStatus();
                CloudShareLinkInfo linkInfo = entity.getPayload();
                // Status 0 with a payload is the only success case.
                if (code == 0 && linkInfo != null) {
                    notifySuccess(filePath, linkInfo);
                } else {
                    if (code == 2 && !retried) {
                        startUpload(filePath);
                    } else {
                        notifyFailed(filePath, "");
                    }
                }


            }

            @Override
            public void onRequestFinished(BaseEntity<CloudShareLinkInfo> entity) {
                super.onRequestFinished(entity);

                if (entity != null && entity.getStatus() == 2 && !retried) {
                    // 状态为 2 时先上传一次，再重新获取链接
                    startUpload(filePath);
                } else {
                    notifyFailed(filePath, "");
                }
            }
        });
    }

    private static void startUpload(String filePath) {
        notifyUploading();

        // Uses the "link" category and the sync's own in-progress check. If the path is already
        // syncing, the result is null and onFailed arrives.
        SyncStatusCache.syncFile(filePath, "link", new SyncStatusCache.SyncListener() {
            @Override
            public void onOverSize(String filePath) {
                notifyOverSize(filePath);

            }

            @Override
            public void onFailed(String filePath, String errorMeessage) {
                notifyFailed(filePath, errorMeessage);
            }

            @Override
            public void onSuccess(String filePath) {
                // Called directly, not through Task.call, just before the link is requested again with
                // retried set.
                if (listener != null) {
                    listener.onUploadStart();
                }

                requestShareLink(filePath, BaseApplication.getInstance(), true);
            }
        });
    }

    private static void clearListener() {
        listener = null;
    }


    public interface CloudLinkListener {
        void onSuccess(String filePath, CloudShareLinkInfo info);

        void onFailed(String filePath, String errorMessage);

        void onUploading();

        void onUploadStart();

        void onOverSize(String filePath);
    }
}
