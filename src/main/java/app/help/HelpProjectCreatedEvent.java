package app.help;

/**
 * Posted when the help document was imported as a project.
 */
public class HelpProjectCreatedEvent {
}
