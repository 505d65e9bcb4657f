/*
 * Background step of an asynchronous download: it writes a successful response body to the
 * callback's file path, then reports the outcome to the listener if one is set, with false when
 * the status failed or the body was missing.
 */
package app.upload;

import app.file.FileUtil;

import java.io.InputStream;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import retrofit2.Response;

class SaveFileTask implements Callable<Object> {

    final DownloadCallback outer;
    final Response response;

    SaveFileTask(final DownloadCallback outer, final Response response) {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public Object call() {
        boolean result = false;
        // The field has the raw Response type, so the body is cast to ResponseBody.
        if (response.isSuccessful() && response.body() != null) {
            InputStream is = ((ResponseBody) response.body()).byteStream();
            result = FileUtil.writeStreamToFile(is, outer.filePath);
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (outer.listener != null) {
            outer.listener.onDownloadFinished(result, outer.filePath);
        }
        return null;
    }
}
