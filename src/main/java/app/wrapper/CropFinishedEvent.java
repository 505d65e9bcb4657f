package app.wrapper;

/**
 * Posted when the crop page finished saving.
 */
public class CropFinishedEvent {
}
