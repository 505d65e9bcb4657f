package app.state;

/**
 * Posted when a payment finished.
 */
public class PaymentCompleteEvent {
}
