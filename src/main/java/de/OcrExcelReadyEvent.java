package de;

/**
 * Posted when an OCR Excel file is ready.
 */
public class OcrExcelReadyEvent {
}
