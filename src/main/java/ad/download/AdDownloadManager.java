/*
 * Downloads a startup ad's media file on a background thread and records where it was saved. get
 * makes a fresh instance on every call, and setOpenAd must be called before start, because start
 * reads the ad when it is called. The task keeps the stored ad when its update key matches and its
 * file still exists. Otherwise it streams the media into the open-ad folder, sets the local path
 * on the given ad and saves that ad to OpenAdCache.
 */
package ad.download;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.request.entity.OpenAdResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import app.file.AppDirs;
import app.network.RetrofitClient;
import app.openad.OpenAdCache;
import bolts.Task;
import logging.Logger;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the media of a startup ad into the open-ad folder, then stores the ad with its local
 * path so the next start can show it. An ad whose update key and file are already stored is not
 * downloaded again.
 */
public class AdDownloadManager {
    private final Context context;
    private final int mediaType;
    private OpenAdResult openAd;

    private AdDownloadManager(Context context, int mediaType) {
        this.context = context.getApplicationContext();
        this.mediaType = mediaType;
    }

    public static AdDownloadManager get(Context context, int mediaType) {
        return new AdDownloadManager(context, mediaType);
    }

    public AdDownloadManager setOpenAd(OpenAdResult openAd) {
        this.openAd = openAd;
        return this;
    }

    public Task<Boolean> start() {
        // Held in a local variable, so a later setOpenAd does not change the ad that this task
        // works on.
        final OpenAdResult ad = openAd;
        return Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                OpenAdResult stored = OpenAdCache.getOpenAd();
                // Skips the download only when the update key is the same, the stored path is not
                // empty and that file is still on disk; a deleted file forces a fresh download.
                if (stored != null && TextUtils.equals(stored.getUpdate_key(), ad.getUpdate_key())
                        && !TextUtils.isEmpty(stored.getLocal_media_path()) && new File(stored.getLocal_media_path()).exists()) {
                    return true;
                }
                // The name joins id, media type and update key, so id 7, type 2 and key abc give
                // 7_2_abc, and a new key writes a new file.
                File target = new File(AppDirs.getOpenAdDir(context), ad.getId() + "_" + mediaType + "_" + ad.getUpdate_key());
                Request request = new Request.Builder().url(ad.getMedia_url()).build();
                try (Response response = RetrofitClient.getOkHttpClient().newCall(request).execute()) {
                    // A non-2xx reply or a missing body ends the task with false and leaves the
                    // cache as it was; an IOException from execute instead faults the task.
                    if (!response.isSuccessful() || response.body() == null) {
                        Logger.warn("AdDownloadManager", "download failed: " + response.code());
                        return false;
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
                // Reached only after the copy loop has finished and both streams are closed
                // without error.
                ad.setLocal_media_path(target.getAbsolutePath());
                OpenAdCache.saveOpenAd(ad);
                return true;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }
}
