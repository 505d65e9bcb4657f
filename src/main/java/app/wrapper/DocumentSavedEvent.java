package app.wrapper;

/**
 * Posted when an edited document was saved; the pages that led to it close.
 */
public class DocumentSavedEvent {
}
