package app.wrapper;

/**
 * Asks the page viewer to close.
 */
public class CloseEvent {
}
