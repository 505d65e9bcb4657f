/*
 * Holds one name string from construction, exposed through a getter only.
 */
package app.wrapper;

public class NameBox {
    private String name;

    public NameBox(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
