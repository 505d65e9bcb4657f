package app.state;

/**
 * Posted after the user and VIP info were loaded again.
 */
public class RefreshEvent {
}
