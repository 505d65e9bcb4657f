package app.state;

/**
 * Posted after a user signed in.
 */
public class EBUserLogin {
}
