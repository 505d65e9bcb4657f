package app.pdf;

import android.content.Context;
import android.text.TextUtils;

import app.file.AppDirs;
import logging.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import callback.ErrorResultCallback;

import bolts.Task;

/**
 * 通过FileWriter生成文本
 */
public class TextFileWriter {
    private static TextFileWriter instance;

    public static TextFileWriter getInstance() {
        if (null == instance) {
            synchronized (TextFileWriter.class) {
                if (null == instance) {
                    instance = new TextFileWriter();
                }
            }
        }
        return instance;
    }

    private TextFileWriter() {
    }

    /**
     * Empty content reports onError(null) at once and writes nothing. The write runs on
     * Task.BACKGROUND_EXECUTOR, and the callback is posted to Task.UI_THREAD_EXECUTOR.
     */
    public void saveAsFileWriter(Context context, String content, String fileName, ErrorResultCallback callback) {
        if (TextUtils.isEmpty(content)) {
            Logger.debug("saveAsFileWriter content can not be null");
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }
        Task.call(() -> {
            String key;
            if (TextUtils.isEmpty(fileName)) {
                // Without a fileName, the file is named after the current epoch milliseconds.
                // FileWriter overwrites an existing file with the same name.
                key = System.currentTimeMillis() + ".txt";
            } else {
                key = fileName + ".txt";
            }
            File filePath = new File(AppDirs.getTxtDir(context), key);
            FileWriter fw = null;
            try {
                fw = new FileWriter(filePath);
                fw.write(content);
                fw.flush();
                fw.close();
                fw = null;
            } catch (IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    Task.UI_THREAD_EXECUTOR.execute(() -> callback.onError(null));
                }
                // Returning here skips onResult; the finally block still closes the writer.
                return false;
            } finally {
                // On the success path the writer is already flushed and closed. Here it is only
                // closed after a failed write, and a failure here is only logged.
                try {
                    if (fw != null) {
                        fw.flush();
                        fw.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (callback != null) {
                Task.UI_THREAD_EXECUTOR.execute(() -> callback.onResult(filePath.getAbsolutePath(), key));
            }
            return true;
        }, Task.BACKGROUND_EXECUTOR);
    }
}
