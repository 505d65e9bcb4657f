package model;

/**
 * Posted when an OCR run succeeded; the OCR result page reloads.
 */
public class OcrSuccessEvent {
}
