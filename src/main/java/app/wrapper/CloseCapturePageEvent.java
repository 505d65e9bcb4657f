package app.wrapper;

/**
 * Asks the capture page to close its share entry.
 */
public class CloseCapturePageEvent {
}
