package crop;

/**
 * 多页裁剪数据保存完成的回调, 在主线程调用
 */
public interface SaveCropCallback {
    void onSuccess();
}
