package model4;

/**
 * Posted when an account step (bind, login, logout) is done; open account pages close on it.
 */
public class BindSuccessEvent {
}
