/*
 * Stand-in for the decryptor of the encrypted scanner library in assets. The library stays
 * encrypted here: nothing is decoded, nothing is written, and every call reports failure.
 * NativeLibLoader only calls it when FeatureFlags.DISABLED is true.
 */
package crypto;

import java.io.InputStream;

public class SoDecryptor {
    public static boolean decrypt(InputStream in, String outPath) {
        return false;
    }
}
