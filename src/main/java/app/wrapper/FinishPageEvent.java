package app.wrapper;

/**
 * Asks the merge pages to close.
 */
public class FinishPageEvent {
}
