package events;

/**
 * Posted when the signed-in user changed.
 */
public class UserStateChangedEvent {
}
