/*
 * Completes a Word download on whatever executor runs it (DownloadCallback uses the UI thread). It
 * posts an EventDetailUpdate for the document, then reports success with the URL and text, or a
 * download error, through ProjectOcrTask.
 */
package page.excel;

import java.util.concurrent.Callable;

import app.wrapper.EventDetailUpdate;
import org.greenrobot.eventbus.EventBus;

class PostDownloadTask implements Callable<Object> {
    final DownloadCallback downloadCallback;
    final boolean success;

    PostDownloadTask(DownloadCallback downloadCallback, boolean success) {
        this.downloadCallback = downloadCallback;
        this.success = success;
    }

    @Override
    public Object call() {
        EventBus.getDefault().post(new EventDetailUpdate(downloadCallback.ocrTask.detail.getIdentifier(), "", true));
        if (success) {
            downloadCallback.ocrTask.notifyAllSuccess(downloadCallback.url, downloadCallback.text);
        } else {
            downloadCallback.ocrTask.notifyError("download word url fail");
        }
        return null;
    }
}
