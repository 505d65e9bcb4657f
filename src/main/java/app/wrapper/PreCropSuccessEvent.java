package app.wrapper;

/**
 * Posted when the pre-crop of a capture succeeded.
 */
public class PreCropSuccessEvent {
}
