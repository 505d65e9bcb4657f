package events;

/**
 * Posted when the app lock password was set.
 */
public class PasswordSetEvent {
}
