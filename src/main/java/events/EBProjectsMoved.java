package events;

/**
 * Posted when a move finished; the value is the moved list, or null when nothing was moved.
 */
public class EBProjectsMoved {
    private final Object value;

    public EBProjectsMoved(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
