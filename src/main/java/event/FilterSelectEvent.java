package event;

/**
 * Posted when a filter was picked; index is the page it applies to.
 */
public class FilterSelectEvent {
    private final int index;

    public FilterSelectEvent(int index) {
        this.index = index;
    }
}
