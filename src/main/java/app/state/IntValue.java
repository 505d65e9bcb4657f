/*
 * Immutable holder for a single int, set once in the constructor.
 */
package app.state;

public class IntValue {
    private int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
