/*
 * Stand-in for Matisse's reason why a picked item is refused: how to show it and the message.
 */
package entity;

public class IncapableCause {
    private final int form;
    private final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }

    public int getForm() {
        return form;
    }

    public String getMessage() {
        return message;
    }
}
