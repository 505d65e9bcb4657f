package event;

/**
 * Asks the OCR edit page to reload its bitmap.
 */
public class RefreshOcrBitmapEvent {
}
