package app.upload;

import java.util.concurrent.Callable;

import jn.a_2;
import jn.b_2;

import bolts.Task;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * @Describe 下载文件流的 {@link b_2} 接口实现类
 */
class DownloadCallback implements b_2<ResponseBody> {
    final FileTransfer.Listener listener;
    final String filePath;
    DownloadCallback(final String filePath, final FileTransfer.Listener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    @Override
    public void a(a_2<ResponseBody> apiCall, Throwable t) {
        if(listener != null) {
            listener.onDownloadFinished(false, filePath);
        }
    }

    /**
     * 收到响应后，保存到指定文件中
     */
    @Override
    public void b(a_2<ResponseBody> apiCall, final Response<ResponseBody> response) {
        Callable<Object> callable = new SaveFileTask(this, response);
        Task.call(callable, Task.BACKGROUND_EXECUTOR);
    }
}
