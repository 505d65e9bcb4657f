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
     * Task.UI_THREAD_EXECUTOR, so the callback also arrives there.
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
            } catch (IOException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(null);
                }
                // Returning here skips onResult; the finally block still closes the writer.
                return false;
            } finally {
                // Flush and close run on both paths. A failure here is only logged, and onResult
                // still follows on the success path.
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
                callback.onResult(filePath.getAbsolutePath(), key);
            }
            return true;
        }, Task.UI_THREAD_EXECUTOR);
    }
}
