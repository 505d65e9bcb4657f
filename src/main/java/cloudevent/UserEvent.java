package cloudevent;

/**
 * Subscribed by the settings page; nothing posts it here.
 */
public class UserEvent {
}
