package docs;

import android.app.Activity;
import android.content.Intent;

import com.ellevik.scannerhd.scanner.vp.startpage.StartPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The app as a user starts it: the start page runs first (it switches pages to the app's base
 * layout), then the document screen the test opens. Room refuses the main thread, so a test's own
 * reads of the database run on a background thread as the app's tasks do.
 */
final class DocsApp {

    private DocsApp() {
    }

    /** Starts the start page and hands back the page it opens next (the main screen). */
    static Intent start() {
        Activity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 30 && next == null; i++) {
            idle();
            next = Shadows.shadowOf(start).getNextStartedActivity();
        }
        return next;
    }

    /** Lets the app's background tasks finish and runs what they post to the main thread. */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static <T> T inBackground(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }
}
