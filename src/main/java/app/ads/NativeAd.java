package app.ads;

/**
 * A loaded native ad, ready to show in a list. The loaders of this build load none.
 */
public class NativeAd {
}
