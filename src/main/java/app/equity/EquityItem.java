/*
 * Mutable holder for one equity row: a title, a description and a drawable resource id. Fields
 * stay null or 0 until set. The presenter fills it through the setters, and the adapter reads it
 * when binding.
 */
package app.equity;

public class EquityItem {
    private String title;
    private String description;
    private int imageRes;

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }
}
