package model4;

/**
 * Posted after local projects deleted in the cloud were removed.
 */
public class CloudListChanged {
}
