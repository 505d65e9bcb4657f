/*
 * Syncs several files and merges their per-file callbacks into one report; it can also sync a list
 * synchronously and summarize it. syncAll starts one drive sync per path. Successes are counted,
 * and the caller hears onSuccess only when the count reaches the number of paths. The first
 * failure or over-size is passed on once, and later ones are dropped through the reported flag.
 */
package com.ellevik.scannerhd.cloud.synccloud;

import app.file.CollectionUtils;

import java.util.List;

/**
 * 批量同步文件
 */
public class BatchSyncTask {
    private int expectedCount = 0;
    /**
     * Counts successes only, so after any failure it never reaches expectedCount and no success is
     * reported.
     */
    private volatile int finishedCount = 0;
    private SyncStatusCache.SyncListener resultListener = null;
    private boolean reported = false;

    /**
     * Also called while itemListener holds the lock on this object, so the increment and the
     * completeness check happen together.
     */
    private synchronized void countFinished() {
        finishedCount++;
    }

    private void onItemOverSize(String filePath) {
        if (!reported && resultListener != null) {
            resultListener.onOverSize(filePath);
        }
        // Set even when there is no listener, so one failure or over-size report blocks every
        // later failure and over-size report.
        reported = true;
    }

    private void onAllSuccess(String filePath) {
        // For example, with three paths the first two successes return here; the third makes 3
        // equal 3 and reports onSuccess with that third path.
        if (expectedCount != finishedCount) {
            return;
        }
        if (resultListener != null) {
            reported = true;
            resultListener.onSuccess(filePath);
        }
    }

    private void onItemFailed(String filePath, String message) {
        if (!reported && resultListener != null) {
            resultListener.onFailed(filePath, message);
        }
        reported = true;
    }

    private SyncStatusCache.SyncListener itemListener = new SyncStatusCache.SyncListener() {
        @Override
        public void onSuccess(String filePath) {
            synchronized (BatchSyncTask.this) {
                countFinished();
                onAllSuccess(filePath);
            }
        }

        @Override
        public void onFailed(String filePath, String errorMeessage) {
            onItemFailed(filePath, errorMeessage);
        }

        @Override
        public void onOverSize(String filePath) {
            onItemOverSize(filePath);
        }
    };

    public static BatchSyncTask newInstance() {
        return new BatchSyncTask();
    }

    /**
     * 多个文件一起上传
     */
    public void syncAll(List<String> filePaths, SyncStatusCache.SyncListener listener) {
        // An empty list sets expectedCount to 0 and starts nothing, so the listener is never
        // called.
        expectedCount = filePaths.size();
        finishedCount = 0;
        resultListener = listener;

        for (String path : filePaths) {
            SyncStatusCache.syncDriveFile(path, itemListener);
        }
    }


    /**
     * Runs syncFileNow for each path in turn on the calling thread. It blocks until all are done
     * or one hits the size limit.
     */
    public SyncCheckResult buildCheckResult(List<String> filePaths, boolean showDialog) {

        boolean uploaded = true;
        boolean overLimit = false;
        long size = 0;
        if (CollectionUtils.isNotNull(filePaths)) {
            for (int i = 0; i < filePaths.size(); i++) {
                AbstractSyncFileTask.SyncResult r = SyncStatusCache.syncFileNow(filePaths.get(i));
                // null means the path was already syncing; it falls through and marks the batch as
                // not uploaded.
                if (r != null) {
                    // fileSize is added for failed items as well as successful ones.
                    size += r.fileSize;
                    if (r.success) {
                        continue;
                    }

                    // errorCode 1 stops the loop at once; other failures mark uploaded false and
                    // go on. For example, results of 10 ok, null, then 5 ok give uploaded false
                    // and a total of 15.
                    if (r.errorCode == 1) {
                        overLimit = true;
                        uploaded = false;
                        break;
                    }
                }

                uploaded = false;
            }
        }

        SyncCheckResult result = new SyncCheckResult(uploaded, overLimit, showDialog);
        result.setFileCount(CollectionUtils.size(filePaths));
        result.setTotalSize(size);
        return result;
    }

    public static class SyncCheckResult {
        public long getTotalSize() {
            return totalSize;
        }

        public int getFileCount() {
            return fileCount;
        }

        public boolean isOverLimit() {
            return overLimit;
        }

        /**
         * True only when every file synced and the caller asked for the dialog.
         */
        public boolean isReadyToUpload() {
            return allUploaded && showDialog;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public void setFileCount(int fileCount) {
            this.fileCount = fileCount;
        }

        private boolean allUploaded;
        private boolean overLimit;
        private boolean showDialog;
        private long totalSize;
        private int fileCount;

        public SyncCheckResult(boolean allUploaded, boolean overLimit, boolean showDialog) {
            this.allUploaded = allUploaded;
            this.overLimit = overLimit;
            this.showDialog = showDialog;
        }
    }
}
