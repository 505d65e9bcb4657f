/*
 * Key-value pair with an enabled flag. All three fields are set in the constructor and are only
 * read afterwards, through getters.
 */
package model3;

public class Option {
    private boolean enabled;
    private String key;
    private String value;

    public Option(String key, String value, boolean enabled) {
        this.key = key;
        this.value = value;
        this.enabled = enabled;
    }

    public String getValue() {
        return this.value;
    }

    public String getKey() {
        return this.key;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
