package model4;

/**
 * Posted after the cloud disk info held by UserManager was replaced.
 */
public class DiskInfoChanged {
}
