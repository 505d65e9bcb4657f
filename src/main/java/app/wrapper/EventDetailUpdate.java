package app.wrapper;

/**
 * Posted when a project's detail was updated in the background; the title is shown as a toast
 * when showToast is set.
 */
public class EventDetailUpdate {
    private String id;
    private String title;
    private boolean showToast;

    public EventDetailUpdate(String id, String title, boolean showToast) {
        this.id = id;
        this.title = title;
        this.showToast = showToast;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean shouldShowToast() {
        return showToast;
    }
}
