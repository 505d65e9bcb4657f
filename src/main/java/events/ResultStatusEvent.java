package events;

/**
 * Asks the page viewer to show its empty state.
 */
public class ResultStatusEvent {
}
