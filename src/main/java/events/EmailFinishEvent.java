package events;

/**
 * Posted when the email step finished.
 */
public class EmailFinishEvent {
}
