package model4;

/**
 * Posted when a cloud sync starts; FlagHolder marks its end.
 */
public class SyncStarted {
}
