/*
 * Plain holder for one directory entry: its position, name, path, type and extension, all public,
 * set by the constructor and writable afterwards.
 */
package app.files;

/**
 * 记录文件目录数据，包括文件名，文件类型，文件路径等信息
 */
public class FileRecord {
    /**
     * 文件游标
     */
    public int position;
    /**
     * 文件名
     */
    public String name;
    /**
     * 文件路径
     */
    public String path;
    /**
     * 文件类型
     */
    public String fileType;
    /**
     * 文件扩展名
     */
    public String extension;

    public FileRecord(int position, String name, String path, String fileType, String extension) {
        this.position = position;
        this.name = name;
        this.path = path;
        this.fileType = fileType;
        this.extension = extension;
    }
}
