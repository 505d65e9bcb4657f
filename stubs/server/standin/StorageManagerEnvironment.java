/*
 * Test host, not the app's code: Robolectric's Environment has no external storage volumes of the user, so
 * Environment.isExternalStorageManager() fails reading the first; on a phone it asks about the primary volume,
 * which is the external storage directory. This shadow (robolectric.properties) does so.
 */
package standin;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

@Implements(Environment.class)
public class StorageManagerEnvironment extends ShadowEnvironment {

    @Implementation
    protected static boolean isExternalStorageManager() {
        return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
    }
}
