package app.share7;

import java.util.List;

/**
 * One share request. File paths take precedence over text when both are set.
 */
public class ShareParams {

    //The subject of the shared content.
    private String subject;

    //The text of the shared content.
    private String text;

    //The single file path.
    private String filePath;

    //The multiple file paths.
    private List<String> filePaths;

    //The mime type of the shared files.
    private String mimeType;

    public ShareParams() {
        //do nothing.
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getSubject() {
        return subject;
    }

    public String getFilePath() {
        return filePath;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }

    public String getText() {
        return text;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * An empty list counts as no files. A one-element list is shared as a single file.
     */
    public void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    public void setText(String text) {
        this.text = text;
    }

}
