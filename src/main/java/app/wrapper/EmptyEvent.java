package app.wrapper;

/**
 * Posted when every page file of the project being created exists.
 */
public class EmptyEvent {
}
