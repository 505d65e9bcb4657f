package model4;

/**
 * Posted when the signed-in state is replaced, on logout and before the login events; login pages close on it.
 */
public class LogoutEvent {
}
