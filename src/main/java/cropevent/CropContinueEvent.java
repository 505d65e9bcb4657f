package cropevent;

/**
 * Posted when the crop page goes on to the next capture.
 */
public class CropContinueEvent {
}
