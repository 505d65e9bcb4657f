package events;

/**
 * Posted when a move into a folder finished and its move page closes; the value is that folder's
 * id. It is a finished move, so the lists that wait for one receive it too.
 */
public class EBFolderClosed extends EBProjectsMoved {

    public EBFolderClosed(String folderId) {
        super(folderId);
    }
}
