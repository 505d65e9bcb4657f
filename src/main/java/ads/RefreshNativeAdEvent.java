package ads;

/**
 * Asks the project list to reload its native ad.
 */
public class RefreshNativeAdEvent {
}
