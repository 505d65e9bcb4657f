package saveevents;

/**
 * Posted when a page was saved.
 */
public class EventPageSaved {
}
