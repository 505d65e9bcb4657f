package events;

/**
 * Posted when a folder's list changed.
 */
public class EBFolderUpdated {
    private final String folderId;

    public EBFolderUpdated(String folderId) {
        this.folderId = folderId;
    }
}
