/*
 * Test host, not the app's code: on a phone Retrofit finds its Android platform and delivers every enqueued
 * call's callback on the main thread; under Robolectric it runs on a plain JVM and would call back on
 * OkHttp's threads, where the app's callbacks can't touch views. This shadow (robolectric.properties) gives
 * Retrofit's platform the phone's main-thread executor, so a test idles the main looper to receive callbacks.
 */
package standin;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class AndroidRetrofitPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler main = new Handler(Looper.getMainLooper());
        return main::post;
    }
}
