/*
 * Empty class with no fields; an instance carries no status data itself.
 */
package app.wrapper;

public class CloudDriveStatusUpdateEvent {
}
