package events;

/**
 * Marks the page viewer for a refresh when it shows again.
 */
public class RefreshNeededEvent {
}
