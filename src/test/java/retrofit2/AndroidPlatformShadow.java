/*
 * Part of the host (Robolectric), not of the app: on the JVM Retrofit finds no Android platform and hands its
 * callbacks to OkHttp's threads, while on a device they come on the main thread, where the app's callbacks touch
 * their views. This shadow gives Retrofit its Android platform, as a device does (robolectric.properties).
 */
package retrofit2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class AndroidPlatformShadow {

    @Implementation
    protected static Platform findPlatform() {
        return new Platform.Android();
    }
}
