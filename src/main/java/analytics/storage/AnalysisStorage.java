package analytics.storage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Keeps the recorded events of each id (the user's UUID or the device id) in one store and hands
 * a store's content to an uploader; the store is deleted once the upload succeeds.
 */
public class AnalysisStorage {

    private static AnalysisStorage instance;
    private final StorageApi storageApi = new AnalysisFileStore();

    public static synchronized AnalysisStorage getInstance() {
        if (instance == null) {
            instance = new AnalysisStorage();
        }
        return instance;
    }

    public void write(Context context, String content, String fileName, WriteCallback callback) {
        storageApi.writeFile(context, content, fileName, callback);
    }

    public boolean hasFile(Context context, String fileName) {
        return storageApi.getFile(context, fileName).exists();
    }

    /**
     * An empty store is not uploaded. A failed upload keeps the store for the next try.
     */
    public void upload(final Context context, final String fileName, UploadCallback callback) {
        String content = storageApi.readFile(context, fileName);
        if (TextUtils.isEmpty(content)) {
            return;
        }
        callback.onUpload(context, content, new UploadResultCallback() {
            @Override
            public void onSuccess() {
                storageApi.deleteFile(context, fileName);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    public interface StorageApi {
        String readFile(Context context, String fileName);

        File getFile(Context context, String fileName);

        void writeFile(Context context, String content, String fileName, WriteCallback callback);

        void deleteFile(Context context, String fileName);
    }

    public interface WriteCallback {
        void onWriteSuccess();
    }

    public interface UploadCallback {
        /**
         * @param content the stored event records, one a line
         */
        void onUpload(Context context, String content, UploadResultCallback resultCallback);
    }

    public interface UploadResultCallback {
        void onSuccess();

        void onFailure();
    }
}
