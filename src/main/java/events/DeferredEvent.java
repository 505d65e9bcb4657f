package events;

/**
 * Subscribed by the page viewer; nothing posts it here.
 */
public class DeferredEvent {
}
