package events;

/**
 * Posted when a folder page was left.
 */
public class EBFolderClosed {
    private final String folderId;

    public EBFolderClosed(String folderId) {
        this.folderId = folderId;
    }
}
