/*
 * Builds paths under an "HxRecord" folder, one in shared external storage and one in the app's
 * external files directory. Directories are created when a getter asks for them. Directory getters
 * index into APP_DIRS through getDirAt, so the array order fixes which folder each getter returns.
 * Per-recording folders with their docx and trans.json paths sit under the audioProject folder,
 * and uniquely named temporary mp3 files under tempVideoConvert.
 */
package app.audio;

import android.os.Environment;

import com.ellevik.scannerhd.core.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class StoragePaths {

    /**
     * 通用文件存储根目录
     */
    public static final String PUBLIC_ROOT = Environment.getExternalStorageDirectory() + File.separator + "HxRecord";

    /**
     * 应用单独的文件存储根目录
     */
    public static final String APP_ROOT = BaseApplication.getInstance().getExternalFilesDir(null) + File.separator + "HxRecord";

    /**
     * Positions matter: getDirAt(2) is json, 5 is audioProject and 6 is tempVideoConvert, so
     * inserting or reordering entries changes what those getters return. These arrays and APP_ROOT
     * are computed once when the class first loads, which calls BaseApplication.getInstance() at
     * that moment.
     */
    private static final String[] APP_DIRS = new String[]{

            // 音频初始文件
            APP_ROOT + File.separator + "wav",

            APP_ROOT + File.separator + "new_pcm",

            // json数据
            APP_ROOT + File.separator + "json",

            APP_ROOT + File.separator + "online_log",

            // 备份录音
            APP_ROOT + File.separator + "pcm_backup",

            APP_ROOT + File.separator + "audioProject",

            // 视频格式转换
            APP_ROOT + File.separator + "tempVideoConvert",

    };

    // 转写结果
    private static final String[] APP_DOC_DIRS = new String[]{

            // txt转写结果
            APP_ROOT + File.separator + "txt",

            // word转写结果
            APP_ROOT + File.separator + "word"

    };

    private static final String[] PUBLIC_AUDIO_DIRS = new String[]{

            // 音频初始文件
            PUBLIC_ROOT + File.separator + "wav",

            PUBLIC_ROOT + File.separator + "new_pcm",

            // json数据
            PUBLIC_ROOT + File.separator + "json",

    };

    // 转写结果
    private static final String[] PUBLIC_DOC_DIRS = new String[]{

            // txt转写结果
            PUBLIC_ROOT + File.separator + "txt",

            // word转写结果
            PUBLIC_ROOT + File.separator + "word"

    };

    /**
     * mkdirs also creates missing parent folders, and a failure is not reported to the caller.
     */
    public static void ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 生成一个UUID
     *
     * @return string
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Draws random names until one does not yet exist in the tempVideoConvert folder, then creates
     * that empty file. If creation throws, the error is only printed and the path is still
     * returned.
     */
    public static String createTempMp3File() {
        String tempDir = StoragePaths.getTempVideoDir();
        String tempName = StoragePaths.generateUuid() + ".mp3";
        String mp3Path = tempDir + File.separator + tempName;
        File mp3File = new File(mp3Path);
        while (mp3File.exists()) {
            tempName = StoragePaths.generateUuid() + ".mp3";
            mp3Path = tempDir + File.separator + tempName;
            mp3File = new File(mp3Path);
        }
        try {
            mp3File.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mp3File.getAbsolutePath();
    }

    /**
     * 录音文件保存路径
     *
     * @param fileName 文件名称
     * @return path
     */
    public static String getRecordFilePath(String fileName) {
        return getAudioProjectDir() + File.separator + fileName;
    }

    public static String getAudioProjectDir() {
        return getDirAt(5);
    }

    /**
     * 保存json的文件夹
     *
     * @return path
     */
    public static String getJsonDir() {
        return getDirAt(2);
    }

    /**
     * Each non-negative count lands in exactly one bucket: 5 gives "[0,5]", 6 gives "[5,10]", 11
     * gives "[11,20]", 30 gives "[21,30]", 31 gives "[30,60]" and 61 gives ">60". Negative values
     * give an empty string.
     */
    public static String getDurationBucket(int seconds) {
        if (seconds >= 0 && seconds <= 5) {
            return "[0,5]";
        }
        if (seconds > 5 && seconds <= 10) {
            return "[5,10]";
        }
        if (seconds > 10 && seconds <= 20) {
            return "[11,20]";
        }
        if (seconds > 20 && seconds <= 30) {
            return "[21,30]";
        }
        if (seconds > 30 && seconds <= 60) {
            return "[30,60]";
        }
        if (seconds > 60) {
            return ">60";
        }
        return "";
    }

    /**
     * 创建生成docx文件路径（间接创建docx所在文件夹）
     *
     * @param folder 文件夹名称
     * @param name   docx文件名称
     * @return path
     */
    public static String createDocxPath(String folder, String name) {
        if (folder == null) {
            return null;
        }

        String folderPath = getAudioProjectDir() + File.separator + folder;
        File folderFile = new File(folderPath);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }

        // Only the folder is created, not the docx file, so the returned path may not exist yet.
        String docxName = name + ".docx";
        File docxFile = new File(folderPath, docxName);

        return docxFile.getAbsolutePath();
    }

    /**
     * Indexes past the end of APP_DIRS fall back to APP_ROOT, which is returned without being
     * created. Valid indexes run ensureDirectory on every call.
     */
    private static String getDirAt(int index) {
        String rootPath;
        if (index >= APP_DIRS.length) {
            rootPath = APP_ROOT;
        } else {
            rootPath = APP_DIRS[index];
            ensureDirectory(rootPath);
        }
        return rootPath;
    }

    /**
     * 视频转码mp3存储路径
     *
     * @return path
     */
    public static String getTempVideoDir() {
        return getDirAt(6);
    }


    /**
     * trans.json保存文件路径（间接创建trans.json所在文件夹）
     *
     * @param folder 文件夹名称
     * @return path
     */
    public static String getTransJsonPath(String folder) {
        if (folder == null) {
            return null;
        }

        String folderPath = StoragePaths.getAudioProjectDir() + File.separator + folder;
        File folderFile = new File(folderPath);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }

        // For folder "rec1" this yields audioProject/rec1/rec1_trans.json under APP_ROOT; the json
        // file itself is not created.
        String name = folder + "_trans.json";
        File transJsonFile = new File(folderFile, name);

        return transJsonFile.getAbsolutePath();
    }
}
