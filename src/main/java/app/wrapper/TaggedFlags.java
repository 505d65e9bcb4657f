/*
 * Carries a name and two flags. Each constructor sets only one of name or checked, leaving the
 * other null or false. The visible flag starts false and changes only through setVisible.
 */
package app.wrapper;

public class TaggedFlags {
    private boolean checked;
    private boolean visible;
    private String name;

    public TaggedFlags(String name) {
        this.name = name;
    }

    public TaggedFlags(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
