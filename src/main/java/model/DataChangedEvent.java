package model;

/**
 * Asks the project list to refresh the disk info.
 */
public class DataChangedEvent {
}
