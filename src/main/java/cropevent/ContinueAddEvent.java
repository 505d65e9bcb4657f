package cropevent;

/**
 * Posted when the user chose to add more pages from the crop page.
 */
public class ContinueAddEvent {
}
