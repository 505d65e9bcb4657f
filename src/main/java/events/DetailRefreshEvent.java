package events;

/**
 * Asks the complete page to read its document again.
 */
public class DetailRefreshEvent {
}
