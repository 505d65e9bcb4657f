/*
 * Retrofit callback for asynchronous downloads. A failed call reports false to the listener at
 * once, while any response, including an HTTP error, is handed to SaveFileTask on the Bolts
 * background executor, which writes the file and reports the result.
 */
package app.upload;

import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;

import bolts.Task;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * @Describe 下载文件流的 {@link Callback} 接口实现类
 */
class DownloadCallback implements Callback<ResponseBody> {
    /**
     * May be null, in which case results are dropped.
     */
    final FileTransfer.Listener listener;
    final String filePath;
    DownloadCallback(final String filePath, final FileTransfer.Listener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call<ResponseBody> apiCall, Throwable t) {
        if(listener != null) {
            listener.onDownloadFinished(false, filePath);
        }
    }

    /**
     * 收到响应后，保存到指定文件中
     */
    @Override
    public void onResponse(Call<ResponseBody> apiCall, final Response<ResponseBody> response) {
        Callable<Object> callable = new SaveFileTask(this, response);
        Task.call(callable, Task.BACKGROUND_EXECUTOR);
    }
}
