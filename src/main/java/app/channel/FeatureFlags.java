/*
 * Holds a single boxed Boolean constant named DISABLED, set to false.
 */
package app.channel;

public class FeatureFlags {

    public static final Boolean DISABLED = false;
}
