/*
 * Implements AnalysisStorage's StorageApi with plain text files, one per name, each stored as the
 * name plus ".txt" in an app-specific directory. Writes append a line and signal the callback
 * after the file is closed. Reads return the whole content, and delete removes the file if
 * present. Every operation resolves its path through buildFile and getStorageDir, so all share the
 * same directory choice.
 */
package analytics.storage;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import logging.Logger;

/**
 * File implementation: stores data as local text files.
 */
public class AnalysisFileStore implements AnalysisStorage.StorageApi {

    /**
     * The result of File.delete is ignored, so a failed delete passes silently.
     */
    private void deleteFileIfExists(Context context, String fileName) {
        File file = this.buildFile(context, fileName);
        if (file.exists()) {
            Logger.debug("delete->analysis.txt file" + " filename =" + file.getName());
            file.delete();
        }
    }

    private void appendToFile(Context context, String content, String fileName, AnalysisStorage.WriteCallback callback) {
        // Each record ends with a newline, so the file holds one record per line.
        content = content + "\n";
        File file = buildFile(context, fileName);
        boolean hasFile = file.exists();
        try {
            // An existing file is opened in append mode as UTF-8. A missing file is created with a
            // plain FileOutputStream that writes the string's default-charset bytes.
            if (hasFile) {
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
                try {
                    bw.write(content);
                } finally {
                    bw.close();
                }
                // onWriteSuccess runs only after the stream is closed. Any exception skips the
                // callback and is only printed.
                if (callback != null) {
                    callback.onWriteSuccess();
                }
            } else {
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    outputStream.write(content.getBytes());
                } finally {
                    outputStream.close();
                }
                if (callback != null) {
                    callback.onWriteSuccess();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File buildFile(Context context, String fileName) {
        return new File(getStorageDir(context), fileName + ".txt");
    }

    /**
     * With external storage mounted, the directory is "analysis" under the app's external files
     * directory; otherwise it is the internal files directory. Either one is created with mkdirs
     * when missing.
     */
    private File getStorageDir(Context context) {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File filesDir = context.getExternalFilesDir(null);
            file = new File(filesDir, "/analysis");
            if (file.exists()) {
                return file;
            }
        } else {
            file = context.getFilesDir();
            if (file.exists()) {
                return file;
            }
        }
        file.mkdirs();
        return file;
    }

    /**
     * Every line gets "\n" appended, so content "a\nb" comes back as "a\nb\n". Returns "" for a
     * missing file, and whatever was read before an IOException.
     */
    private String readContent(Context context, String fileName) {
        String result = "";
        File file = buildFile(context, fileName);
        if (file.exists()) {
            InputStream isr = null;
            InputStreamReader reader = null;
            BufferedReader bufferedReader = null;

            try {
                isr = new FileInputStream(file);
                reader = new InputStreamReader(isr, "UTF-8");
                bufferedReader = new BufferedReader(reader);
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    result += line + "\n";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the reader chain outermost first. Each close has its own try, so one
                // failure does not skip the others.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            Logger.debug("文件不存在");
        }
        return result;
    }

    @Override
    public String readFile(Context context, String fileName) {
        return readContent(context, fileName);
    }

    @Override
    public File getFile(Context context, String fileName) {
        return buildFile(context, fileName);
    }

    @Override
    public void writeFile(Context context, String content, String fileName, AnalysisStorage.WriteCallback callback) {
        appendToFile(context, content, fileName, callback);
    }

    @Override
    public void deleteFile(Context context, String fileName) {
        deleteFileIfExists(context, fileName);
    }
}
