package ge;

/**
 * Posted when the OCR Excel state changed.
 */
public class OcrExcelEvent {
}
