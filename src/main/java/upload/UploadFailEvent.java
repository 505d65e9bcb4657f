package upload;

/**
 * Posted when the upload of one project failed.
 */
public class UploadFailEvent {
    private final String id;

    public UploadFailEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
