package app.state;

/**
 * Posted when the animation page was opened.
 */
public class ZenroFenOpenedEvent {
}
