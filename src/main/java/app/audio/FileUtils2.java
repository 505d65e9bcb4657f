/*
 * Collects static helpers around media files: checking a picked file's name, type, size and
 * addedTime before it is accepted, copying files, pulling the first audio track out of a
 * container, reading durations and removable-storage paths, and reading or writing small text
 * files, several of them inside StoragePaths.getJsonDir(). The copy helpers form a chain.
 * copyFileSafely prepares the target and passes a URI from getFileUri to copyFile. copyFile tries
 * a file-channel transfer and, when that throws, falls back to copyUriToFile, which reads the same
 * source through the content resolver. No state is shared between calls apart from the constants.
 */
package app.audio;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import app.files.FileItem;
import logging.Logger;

public class FileUtils2 {
    private static final String TAG = "b";
    /**
     * Any name containing one of these nine characters is rejected by isValidFileInfo, and the
     * same characters are spelled out in its toast text.
     */
    public static final String[] INVALID_NAME_CHARS = {"/", ":", "?", "*", "\"", "\\", "<", ">", "|"};

    /**
     * Checks run in a fixed order, and the first one that fails decides the result and, when tip
     * is true, the single toast shown. The order is: empty name or no dot, an extension
     * MediaFormats.isMediaFile does not accept, fileSize too large, addedTime too large, then
     * forbidden characters.
     */
    public static boolean isValidFileInfo(FileItem fileItem, boolean tip) {
        Integer toastArg = 0;
        if (TextUtils.isEmpty(fileItem.fileName) || !fileItem.fileName.contains(".")) {
            if (tip) {
                ToastUtils.showShort(BaseApplication.getInstance().getString(R.string.text_file_name_error), toastArg);
            }
            return false;
        } else if (!MediaFormats.isMediaFile(fileItem.fileName)) {
            if (tip) {
                ToastUtils.showShort(BaseApplication.getInstance().getString(R.string.text_not_supported), toastArg);
            }
            return false;
        } else if (fileItem.fileSize >= 1073741824L) {
            if (tip) {
                ToastUtils.showShort(BaseApplication.getInstance().getString(R.string.text_size_within_500), toastArg);
            }
            return false;
        } else if (fileItem.addedTime >= 18000L) {
            if (tip) {
                ToastUtils.showShort(BaseApplication.getInstance().getString(R.string.text_can_not_exceed_3), toastArg);
            }
            return false;
        } else {
            // Only names that have a dot and a media extension get this far, so "a:b.mp3" fails
            // here on the colon.
            for (String invalidChar : INVALID_NAME_CHARS) {
                if (fileItem.fileName.contains(invalidChar)) {
                    if (tip) {
                        ToastUtils.showShort(BaseApplication.getInstance().getString(R.string.text_cannot_include) + "\\/:?*\"<>|", toastArg);
                    }
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Opening the target with FileOutputStream truncates it, so when source and target share an
     * absolute path the method returns true before anything is opened. Otherwise the whole source
     * is handed to transferTo in one call. If opening or transferring throws, the result becomes
     * whatever copyUriToFile reports for uri, so uri must point at the same content as source.
     */
    public static boolean copyFile(Context context, Uri uri, File source, File target) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        boolean copied = true;
        try {
            try {
                if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
                    return true;
                }
                inChannel = new FileInputStream(source).getChannel();
                outChannel = new FileOutputStream(target).getChannel();
                inChannel.transferTo(0L, inChannel.size(), outChannel);
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to copying through the content resolver
                copied = copyUriToFile(context, uri, target.getPath());
            }
        } catch (Throwable th) {
            // Reached only for throwables the inner catch does not handle, including anything
            // thrown by the fallback itself. Channels are closed before rethrowing, and a failing
            // close turns the error into another copyUriToFile attempt instead.
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (Exception closeError) {
                closeError.printStackTrace();
                return copyUriToFile(context, uri, target.getPath());
            }
            throw th;
        }
        // Channels are closed after either outcome. A close failure triggers another copyUriToFile
        // attempt only when the copy had already failed; otherwise the successful result stands.
        try {
            if (inChannel != null) {
                inChannel.close();
            }
            if (outChannel != null) {
                outChannel.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!copied) {
                return copyUriToFile(context, uri, target.getPath());
            }
        }
        return copied;
    }

    /**
     * Streams the content behind uri into targetPath through a 10485760-byte buffer, overwriting
     * any existing file. The result is true only once end-of-stream was reached and the output
     * flushed. An exception part way through leaves false, and whatever was already written stays
     * on disk.
     */
    public static boolean copyUriToFile(Context context, Uri uri, String targetPath) {
        boolean copied = false;
        InputStream inputStream = null;
        BufferedInputStream bufferedInput = null;
        FileOutputStream outputStream = null;
        BufferedOutputStream bufferedOutput = null;
        try {
            try {
                // If opening either side throws, nothing is copied and the result stays false.
                inputStream = context.getContentResolver().openInputStream(uri);
                bufferedInput = new BufferedInputStream(inputStream);
                outputStream = new FileOutputStream(targetPath);
                bufferedOutput = new BufferedOutputStream(outputStream);
                byte[] buffer = new byte[10485760];
                while (true) {
                    int read = bufferedInput.read(buffer);
                    if (read == -1) {
                        bufferedOutput.flush();
                        copied = true;
                        break;
                    }
                    bufferedOutput.write(buffer, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable th) {
            // Only errors outside Exception land here; the streams are flushed and closed before
            // the error is rethrown.
            try {
                bufferedOutput.flush();
                bufferedInput.close();
                bufferedOutput.close();
                outputStream.close();
                inputStream.close();
            } catch (Exception closeError) {
                closeError.printStackTrace();
                return false;
            }
            throw th;
        }
        // A stream left unopened is skipped here, and the result stays failed
        try {
            if (bufferedOutput != null) {
                bufferedOutput.flush();
            }
            if (bufferedInput != null) {
                bufferedInput.close();
            }
            if (bufferedOutput != null) {
                bufferedOutput.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            return copied;
        } catch (Exception e) {
            e.printStackTrace();
            return copied;
        }
    }

    /**
     * Rejects empty paths and creates an empty target file when none exists. It then calls
     * copyFile with a URI for the source from getFileUri, so the content-resolver fallback has
     * something to read. Any exception, for example createNewFile throwing because the target's
     * directory does not exist, yields false.
     */
    public static boolean copyFileSafely(Context context, String sourcePath, String targetPath) {
        if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(targetPath)) {
            try {
                File sourceFile = new File(sourcePath);
                File targetFile = new File(targetPath);
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                }
                return copyFile(context, getFileUri(context, sourceFile), sourceFile, targetFile);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Deletes files and descends into subdirectories, but never removes a directory itself, so an
     * emptied folder tree stays behind. Paths for which StringUtils.isEmpty returns true are ignored.
     */
    public static void deleteRecursively(String path) {
        if (!StringUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                    return;
                }
                // listFiles returns null when the directory cannot be listed, and that case is
                // handled like an empty directory.
                File[] listFiles = file.listFiles();
                if (listFiles != null && listFiles.length != 0) {
                    for (File child : listFiles) {
                        if (child != null && child.exists()) {
                            if (child.isFile()) {
                                child.delete();
                            } else {
                                deleteRecursively(child.getPath());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the compressed samples of the first audio track, without decoding, into a new MPEG-4
     * file (muxer format 0) at outputPath, creating its parent directories if needed. The order
     * matters: the muxer track is added before start, and the extractor track is selected before
     * reading. Each sample's size, timestamp and flags go into bufferInfo before writeSampleData.
     * Returns false when the input is missing, has no audio track, the directory cannot be created
     * or an IOException occurs.
     */
    public static boolean extractAudioTrack(String inputPath, String outputPath) {
        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaMuxer mediaMuxer = null;
        try {
            File file = new File(inputPath);
            if (!file.exists() || !file.isFile()) {
                Logger.error(TAG, "Input file does not exist: " + inputPath);
                return false;
            }
            mediaExtractor.setDataSource(inputPath);
            int trackIndex = -1;
            MediaFormat mediaFormat = null;
            for (int index = 0; index < mediaExtractor.getTrackCount(); index++) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(index);
                // Only the first track whose MIME type starts with "audio/" is taken; later audio
                // tracks are ignored.
                if (trackFormat.getString("mime").startsWith("audio/")) {
                    trackIndex = index;
                    mediaFormat = trackFormat;
                    break;
                }
            }
            if (trackIndex == -1 || mediaFormat == null) {
                Logger.error(TAG, "No audio track found in file: " + inputPath);
                return false;
            }
            File outputFile = new File(outputPath);
            File parentFile = outputFile.getParentFile();
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                Logger.error(TAG, "Failed to create output directory: " + parentFile);
                return false;
            }
            mediaMuxer = new MediaMuxer(outputPath, 0);
            int addTrack = mediaMuxer.addTrack(mediaFormat);
            mediaMuxer.start();
            mediaExtractor.selectTrack(trackIndex);
            // readSampleData fills this 1048576-byte direct buffer from offset 0 on every pass, so
            // each sample overwrites the previous one after it has been written.
            ByteBuffer allocateDirect = ByteBuffer.allocateDirect(1048576);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            while (true) {
                int readSampleData = mediaExtractor.readSampleData(allocateDirect, 0);
                // A negative count means no samples remain in the selected track.
                if (readSampleData < 0) {
                    break;
                }
                bufferInfo.size = readSampleData;
                bufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();
                bufferInfo.flags = mediaExtractor.getSampleFlags();
                mediaMuxer.writeSampleData(addTrack, allocateDirect, bufferInfo);
                mediaExtractor.advance();
            }
            Logger.info(TAG, "Audio extraction completed successfully!");
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "Error during audio extraction: " + e.getMessage());
            return false;
        } finally {
            // The extractor is released first, and the muxer's release follows stop even if stop
            // throws. Exceptions here are only logged, so they never replace the value already
            // being returned.
            try {
                mediaExtractor.release();
                if (mediaMuxer != null) {
                    try {
                        mediaMuxer.stop();
                    } finally {
                        mediaMuxer.release();
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "Error while releasing resources: " + e.getMessage());
            }
        }
    }

    /**
     * Calls StorageManager.getVolumeList and StorageVolume.getPath and isRemovable through
     * reflection, and returns the path of the first volume that reports itself removable. Returns
     * null when no volume is removable or one of the listed reflective exceptions occurs.
     */
    public static String getRemovableStoragePath(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService("storage");
        try {
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList", new Class[0]);
            Method getPath = volumeClass.getMethod("getPath", new Class[0]);
            Method isRemovable = volumeClass.getMethod("isRemovable", new Class[0]);
            Object volumes = getVolumeList.invoke(storageManager, new Object[0]);
            int length = Array.getLength(volumes);
            for (int i = 0; i < length; i++) {
                Object volume = Array.get(volumes, i);
                String path = (String) getPath.invoke(volume, new Object[0]);
                if (((Boolean) isRemovable.invoke(volume, new Object[0])).booleanValue()) {
                    return path;
                }
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes the text after the last '.' (char 46) of the file name, not the path. "song.mp3" gives
     * "mp3". ".hidden" gives "" because the dot is at index 0, "name." gives "" because the dot is
     * last, and "README" gives "" because there is no dot. A null file gives null.
     */
    public static String getFileExtension(File file) {
        if (file == null) {
            return null;
        }
        String name = file.getName();
        int lastIndexOf = name.lastIndexOf(46);
        return (lastIndexOf <= 0 || lastIndexOf >= name.length() - 1) ? "" : name.substring(lastIndexOf + 1);
    }

    /**
     * Unlike getFileExtension, this returns null when the file does not exist. The part before the
     * last dot is kept, so "a.b.mp3" gives "a.b", while ".hidden" and "README" come back
     * unchanged.
     */
    public static String getFileNameWithoutExtension(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        String name = file.getName();
        int lastIndexOf = name.lastIndexOf(46);
        return lastIndexOf > 0 ? name.substring(0, lastIndexOf) : name;
    }

    /**
     * Works on the whole path string, so the last dot anywhere counts. "/x/song.mp3" gives "mp3",
     * "/x/song." gives "", and a path whose only dot is at index 0 gives "". A null path throws.
     */
    public static String getExtensionFromPath(String path) {
        return (path.lastIndexOf(".") == -1 || path.lastIndexOf(".") == 0) ? "" : path.substring(path.lastIndexOf(".") + 1);
    }

    public static Uri getFileUri(Context context, File file) {
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            }
            if (uri == null) {
                StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure", new Class[0]).invoke(null, new Object[0]);
                uri = Uri.parse("file://" + file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Returns whole seconds, truncated, so 2999 ms gives 2. Any failure, or FileUtils.isFileExists returning false,
     * gives 0.
     */
    public static long getAudioDurationSeconds(File file) {
        if (!FileUtils.isFileExists(file)) {
            return 0;
        }
        long duration = 0;
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(fileInputStream.getFD());
                // Key 9 is MediaMetadataRetriever.METADATA_KEY_DURATION, in milliseconds. When it
                // is absent, extractMetadata returns null, parseInt throws and the catch leaves
                // the result at 0.
                duration = (long) (Integer.parseInt(mediaMetadataRetriever.extractMetadata(9), 10) / 1000);
            } finally {
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Reads fileName from StoragePaths.getJsonDir(), which also creates that directory when
     * missing. Lines are joined with no separator, so a file holding the lines "{" and "}" comes
     * back as "{}". Returns null when the file is absent or a read fails, and the reader is closed
     * on success, on failure and before a rethrow.
     */
    public static String readStoredText(String fileName) {
        BufferedReader bufferedReader = null;
        try {
            StringBuilder sb = new StringBuilder();
            File file = new File(StoragePaths.getJsonDir() + File.separator + fileName);
            if (file.isFile() && file.exists()) {
                bufferedReader = new BufferedReader(new FileReader(file));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine != null) {
                        sb.append(readLine);
                    } else {
                        bufferedReader.close();
                        return sb.toString();
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (bufferedReader == null) {
                return null;
            }
            try {
                bufferedReader.close();
                return null;
            } catch (IOException closeError) {
                closeError.printStackTrace();
                return null;
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Unlike readStoredText, every line, the last included, is followed by a newline. On a read
     * error the text gathered so far is returned, and an empty string when the file cannot be
     * opened at all.
     */
    public static String readFileAsString(File file) {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    sb.append(readLine);
                    sb.append("\n");
                } else {
                    bufferedReader.close();
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (bufferedReader == null) {
                return sb.toString();
            }
            try {
                bufferedReader.close();
                return sb.toString();
            } catch (IOException closeError) {
                closeError.printStackTrace();
                return sb.toString();
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * Writes only when both arguments are non-empty. An existing file is deleted first, and
     * println adds a trailing line separator after content. Errors are printed and otherwise
     * ignored, so callers cannot tell whether the write happened.
     */
    public static void writeStoredText(String fileName, String content) {
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(content)) {
            try {
                File dir = new File(StoragePaths.getJsonDir());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(StoragePaths.getJsonDir() + File.separator + fileName);
                if (file.exists()) {
                    file.delete();
                }
                PrintWriter printWriter = new PrintWriter(file);
                printWriter.println(content);
                printWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same delete-then-println behaviour as writeStoredText, but for any directory. Only null is
     * rejected for fileName and content, not empty, so an empty content still produces a file
     * holding just a line separator.
     */
    public static void writeTextToDir(String dirPath, String fileName, String content) {
        if (!TextUtils.isEmpty(dirPath) && fileName != null && content != null) {
            try {
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dirPath + File.separator + fileName);
                if (file.exists()) {
                    file.delete();
                }
                PrintWriter printWriter = new PrintWriter(file);
                printWriter.println(content);
                printWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
