package syncevents;

/**
 * Asks the page viewer to reload its pages.
 */
public class RefreshPageEvent {
}
