package upload;

/**
 * Posted when the upload of one project succeeded.
 */
public class UploadSuccessEvent {
    private final String id;

    public UploadSuccessEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
