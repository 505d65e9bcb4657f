package crop;

public interface CropCallback {
    public void onFinished();
    /**
     * First argument is totalCount minus pages still queued.
     */
    public void onProgress(int savedCount, int totalCount);
}
