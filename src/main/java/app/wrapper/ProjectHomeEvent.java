package app.wrapper;

/**
 * Asks the folder pages to close and go back to the project list.
 */
public class ProjectHomeEvent {
}
