package adload;

/**
 * Hears how a banner ad load ends. The banners of this build load no ad, so it is never called back.
 */
public interface AdLoadListener {
}
