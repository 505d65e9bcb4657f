package wrapper;

/**
 * Posted after a drawing was saved on the OCR doodle page.
 */
public class RefreshEvent {
}
