package helper;

/**
 * Held by BaseListFragment for its subclasses; it carries no state of its own.
 */
public class ListHelper {
}
