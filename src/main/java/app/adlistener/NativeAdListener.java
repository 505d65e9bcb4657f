package app.adlistener;

/**
 * Hears how a native ad load ends. The loaders of this build load no ad, so it is never called back.
 */
public interface NativeAdListener {
}
