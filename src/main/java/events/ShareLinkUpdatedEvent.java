package events;

/**
 * Posted after a cloud share link was made or changed.
 */
public class ShareLinkUpdatedEvent {
}
