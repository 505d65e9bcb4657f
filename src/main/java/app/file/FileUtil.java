/*
 * Static helpers for moving bytes between files, streams and content URIs: whole-file read and
 * write of bytes or UTF-8 text, a buffered stream-to-file copy with throttled progress reports,
 * and a copy from a file path into a URI opened through the ContentResolver. The whole-file write
 * helpers pass checked exceptions through sneakyThrow so they escape undeclared. The stream and
 * URI copies instead report failure by returning false.
 */
package app.file;

import android.content.Context;
import android.net.Uri;

import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    
    /**
     * Opens the file, writes the whole array, flushes, and closes in finally so the handle is
     * released even when write fails. Opening with FileOutputStream truncates an existing file.
     */
    public static void writeBytesToFile(String filePath, byte[] bytes) throws FileNotFoundException {
        try {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(filePath);
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
            } catch (Exception e) {
                throw e;
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
        } catch (Throwable e) {
            // I/O errors other than FileNotFoundException are passed on unchecked
            throw sneakyThrow(e);
        }
    }
    
    /**
     * Encodes the text as UTF-8 and delegates to writeBytesToFile. A null text throws
     * NullPointerException, and any checked exception escapes undeclared.
     */
    public static void writeTextToFile(String filePath, String text) {
        try {
            byte[] bytes = null;
            bytes = text.getBytes("utf-8");
            writeBytesToFile(filePath, bytes);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }
    
    public static String readFileText(String path) throws IOException {
        byte[] bytes = readFileBytes(path);
        return new String(bytes, "utf-8");
    }
    
    /**
     * Sizes the buffer from available() and fills it with a single read call. An empty file yields
     * a zero-length array.
     */
    public static byte[] readFileBytes(String path) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            byte[] buf;
            fileInputStream = new FileInputStream(path);
            buf = new byte[fileInputStream.available()];
            fileInputStream.read(buf);
            return buf;
        } catch (Exception e) {
            throw e;
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }
    
    /**
     * transferredBytes counts the bytes read so far. totalBytes is passed through unchanged from
     * the caller, and is 0 when called via writeStreamToFile.
     */
    public interface ProgressCallback {
        void onProgress(long transferredBytes, long totalBytes);
    }
    
    public static boolean writeStreamToFile(InputStream inputStream, String destPath) {
        return writeStreamWithProgress(inputStream, destPath, 0, null);
    }
    
    /**
     * Copies the stream in 4096-byte chunks into destPath, creating missing parent directories
     * first. Returns true on success or false on IOException; other throwables propagate after the
     * output is closed. The input stream is never closed here, so the caller keeps ownership of
     * it.
     */
    public static boolean writeStreamWithProgress(InputStream inputStream, String destPath, long totalBytes, ProgressCallback callback) {
        try {
            int length;
            File destFile = new File(destPath);
            if (!destFile.getParentFile().exists()) {
                Logger.debug("FileWRUtil", "writeStreamToDisk: parent file not exist and make it! destPath=" + destPath);
                destFile.getParentFile().mkdirs();
            }
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];
                outputStream = new FileOutputStream(destFile);
                long bytesCopied = 0;
                long lastUpdateTime = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                    bytesCopied += length;
                    long currentTime = System.currentTimeMillis();
                    // report at most every 10 ms, and always once the expected total is reached
                    if (currentTime - lastUpdateTime >= 10 || bytesCopied == totalBytes) {
                        if (callback != null) {
                            callback.onProgress(bytesCopied, totalBytes);
                        }
                        lastUpdateTime = currentTime;
                    }
                    outputStream.write(buffer, 0, length);
                }
                // Final report after the loop, so the last count is delivered even when throttling
                // skipped it. For example, 10000 of 10000 bytes read as 4096, 8192, 10000 hits the
                // equality check on the last chunk and is then reported a second time here.
                if (callback != null) {
                    callback.onProgress(bytesCopied, totalBytes);
                }
                outputStream.flush();
                if (outputStream != null) {
                    outputStream.close();
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                if (outputStream != null) {
                    outputStream.close();
                }
                return false;
            } catch (Throwable throwable) {
                if (outputStream != null) {
                    outputStream.close();
                }
                throw throwable;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Copies the local file into destUri in 1024-byte chunks and returns false on any exception,
     * logging its stack trace. Both streams are closed in finally, each in its own try, so one
     * failed close does not skip the other.
     */
    public static boolean copyFileToUri(Context context, String filePath, Uri destUri) {
        Logger.debug("FileWRUtil", "saveFileToUri:destUri.toString=" + destUri.toString());
        OutputStream outputStream = null;
        FileInputStream inputStream = null;
        try {
            outputStream = context.getContentResolver().openOutputStream(destUri);
            inputStream = new FileInputStream(filePath);
            byte[] bytes = new byte[1024];
            int total = 0;
            while (true) {
                int n = inputStream.read(bytes);
                if (n <= 0) {
                    break;
                }
                outputStream.write(bytes, 0, n);
                total += n;
            }
            Logger.debug("FileWRUtil", "saveFileToUri:total=" + total);
            outputStream.flush();
            return true;
        } catch (Exception e) {
            Logger.debug("FileWRUtil", "saveFileToUri:error! " + ExceptionUtils.getStackTraceString(e));
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The cast to T is unchecked under erasure and T is inferred as RuntimeException at each call
     * site, so checked exceptions leave without a throws clause. The RuntimeException return type
     * only lets callers write throw sneakyThrow(e) so the compiler treats that branch as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
