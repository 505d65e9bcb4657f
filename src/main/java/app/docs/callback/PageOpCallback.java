package app.docs.callback;

/**
 * 页面操作结果回调
 */
public interface PageOpCallback {
    void onSuccess();      // 操作成功
    void onCancel();       // 操作取消
    /**
     * Reports progress as a current count out of a total.
     */
    void onProgress(int currentProgress, int total);// 进度更新
}
