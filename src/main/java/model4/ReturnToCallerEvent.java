package model4;

/**
 * Asks the page that started an account flow to carry on.
 */
public class ReturnToCallerEvent {
}
