package docs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.vp.startpage.StartPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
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

    /** Lets the app work until the condition holds (at most ten seconds), then tells whether it does. */
    static boolean until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return true;
            }
            idle();
        }
        return condition.call();
    }

    static <T> T inBackground(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** The shown view whose text is the given one, or null. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with the given text in the activity or in the last dialog, once it shows. */
    static void click(Activity activity, String text) throws Exception {
        final View[] view = new View[1];
        until(() -> {
            view[0] = withText(activity.getWindow().getDecorView(), text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (view[0] == null && dialog != null && dialog.isShowing()) {
                view[0] = withText(dialog.getWindow().getDecorView(), text);
            }
            return view[0] != null;
        });
        tap(view[0]);
    }

    /** Clicks the view as a user does, a moment after the screen last changed (the app ignores quick repeats). */
    static void tap(View view) {
        // A touch lands on the nearest view that listens for clicks.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
        idle();
    }

    /** The list row (its swipe layout) that shows the given title. */
    static View row(Activity activity, String title) {
        View view = withText(activity.getWindow().getDecorView(), title);
        while (view != null && view.getId() != com.ellevik.scannerhd.scanner.R.id.id_swipe_document_item) {
            view = (View) view.getParent();
        }
        return view;
    }
}
