package events;

/**
 * Posted when the app lock password was removed.
 */
public class PasswordClearedEvent {
}
