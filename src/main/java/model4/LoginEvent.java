package model4;

/**
 * Posted after a login succeeds.
 */
public class LoginEvent {
}
