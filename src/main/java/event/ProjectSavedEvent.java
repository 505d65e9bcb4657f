package event;

/**
 * Posted when a translated project was saved.
 */
public class ProjectSavedEvent {
}
