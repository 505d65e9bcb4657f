package upload;

/**
 * Posted when the upload state of the list changed.
 */
public class UploadStateEvent {
}
