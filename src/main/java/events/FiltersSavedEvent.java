package events;

/**
 * Posted when the filters of a project were saved.
 */
public class FiltersSavedEvent {
    private final String projectId;

    public FiltersSavedEvent(String projectId) {
        this.projectId = projectId;
    }
}
