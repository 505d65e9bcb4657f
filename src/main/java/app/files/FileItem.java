/*
 * Holds the listing data for one file, filled from a java.io.File by loadFile and ordered by
 * compareTo so the most recently modified files come first.
 */
package app.files;

import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;

import java.io.File;

import app.audio.FileUtils2;
import app.audio.MediaFormats;

public class FileItem implements Comparable<FileItem> {
    /**
     * 文件名
     */
    public String displayName;

    public String fileName;
    /**
     * 分组名字
     */
    public String groupName;

    /**
     * 修改时间
     */
    public long lastModified;

    /**
     * 添加时间
     */
    public long addedTime;

    /**
     * 文件大小
     */
    public long fileSize;

    /**
     * 文件路径
     */
    public String path;

    /**
     * 文件类型
     */
    public String kind;

    /**
     * 判断是图片还是视频
     */
    public boolean isDocument;

    /**
     * 是否被选中
     */
    public boolean selected;


    @Override
    public int compareTo(FileItem o) {
        // Arguments are swapped to sort descending: this at 200 and o at 100 gives
        // Long.compare(100, 200) = -1, so this sorts before o.
        return Long.compare(o.lastModified, this.lastModified);
    }

    /**
     * 设置文件属性
     */
    public void loadFile(File file, String groupName) {
        // A null file leaves every field unchanged, and addedTime is not set here.
        if (file != null) {
            path = file.getPath();
            // A name that comes back empty falls back to the unnamed string resource.
            displayName = TextUtils.isEmpty(FileUtils2.getFileNameWithoutExtension(file)) ? BaseApplication.getInstance().getString(R.string.str_text_unnamed) : FileUtils2.getFileNameWithoutExtension(file);
            fileName = TextUtils.isEmpty(file.getName()) ? BaseApplication.getInstance().getString(R.string.str_text_unnamed) : file.getName();

            lastModified = file.lastModified();
            fileSize = file.length();

            kind = FileUtils2.getFileExtension(file);
            // isDocument is true only when MediaFormats treats the file name as a video.
            isDocument = MediaFormats.isVideoFile(fileName);
            selected = false;
            this.groupName = groupName;
        }
    }
}
