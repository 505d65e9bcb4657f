package drive;

/**
 * Posted after a drive login succeeded.
 */
public class EBLoginDriveSuccess {
}
