package de;

/**
 * Posted when an OCR Excel file was deleted.
 */
public class DeleteOcrExcelEvent {
}
