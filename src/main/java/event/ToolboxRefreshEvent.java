package event;

/**
 * Asks the main page to refresh the toolbox tab text.
 */
public class ToolboxRefreshEvent {
}
