package crop;

public interface CropCallback {
    public void onFinished();
    /**
     * First argument is totalCount minus pages still queued, so it counts saved pages.
     */
    public void onProgress(int remainingCount, int totalCount);
}
