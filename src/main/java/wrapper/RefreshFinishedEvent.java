package wrapper;

/**
 * Ends the refreshing state of the home page.
 */
public class RefreshFinishedEvent {
}
