package app.wrapper;

/**
 * Posted after a new system config was cached.
 */
public class SystemConfigUpdateEvent {
}
