package page.excel;

import app.upload.FileTransfer;
import logging.Logger;
import bolts.Task;

class DownloadCallback implements FileTransfer.Listener {
    final String url;
    final ProjectOcrTask ocrTask;
    final String text;

    DownloadCallback(ProjectOcrTask ocrTask, String url, String text) {
        this.ocrTask = ocrTask;
        this.url = url;
        this.text = text;
    }

    @Override
    public void onDownloadFinished(boolean success, String path) {
        // Retries continue while retryTime is at most 3. Starting from 0, that allows 5 attempts
        // in total before failure is reported.
        if (success || ocrTask.retryTime > 3) {
            // Runs on the main thread, as the Excel download's result does, since the result reaches the screen.
            Task.call(new PostDownloadTask(DownloadCallback.this, success), Task.UI_THREAD_EXECUTOR);
        } else {
            Logger.error("startDownloadExcel:failed and retryTime=" + ocrTask.retryTime);
            ocrTask.retryTime++;
            ocrTask.downloadWord(url, text);
        }
    }
}
