package event;

/**
 * Asks the OCR edit page to reload its doodle info.
 */
public class RefreshDoodleInfoEvent {
}
