package docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.pdf.pdflist.PdfListActivity;
import com.ellevik.scannerhd.scanner.vp.startpage.StartPageActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.file.BitmapUtils;
import app.image3.PageUtils;
import app.image3.ProjectDocHandler;
import start.Controls;

/**
 * The app as a user starts it: the start page runs first (it switches pages to the app's base
 * layout), then the main screen and its tabs or the document screen the test opens. Room refuses the main thread, so a test's own
 * reads of the database run on a background thread as the app's tasks do.
 */
public final class DocsApp {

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

    /** Starts the app and opens the main screen's file tab, whose list is the file list screen. */
    static Activity fileTab() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class, start()).setup().get();
        idle();
        tap(main.findViewById(com.ellevik.scannerhd.scanner.R.id.navigation_file));
        until(() -> main.findViewById(com.ellevik.scannerhd.scanner.R.id.rl_new_folder) != null);
        return main;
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

    /** Lets the app work until the condition holds (at most a minute of the machine's time), then tells whether it does. */
    static boolean until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            idle();
        }
        return condition.call();
    }

    /** The main screen that the start page leads to, on its home tab. */
    public static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start()).setup().get();
        idle();
        return main;
    }

    /** Builds and shows the screen that the given one started last, once it has, after checking which it is. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        assertTrue("waiting for " + type.getSimpleName(), until(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** A document of the pages given (each a solid colour), saved to the document store as the editor saves one. */
    static ProjectDocDetail saved(String title, int... colours) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Page> pages = new ArrayList<>();
        for (int colour : colours) {
            Page page = PageUtils.newPage(context, null, "default", null);
            Bitmap image = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
            image.eraseColor(colour);
            for (String path : new String[]{page.getContentFilePath(), page.getResultFilePath(), page.getOriginFilePath()}) {
                BitmapUtils.compressToFile(path, image, Bitmap.CompressFormat.JPEG, 90);
            }
            pages.add(page);
        }
        ProjectDocDetail preEdit = ProjectDocHandler.createProjectDetail(context, pages, "pre_edit", title, null);
        return inBackground(() -> ProjectDocHandler.addPagesFromPreEdit(context, pages, null, preEdit, false));
    }

    /**
     * A PDF of the pages given in the phone's downloads, each with a black box near its top and, stamped, a
     * light-grey band across its lower half; the user gave the app access to all files, which its PDF list
     * needs from Android 11.
     */
    public static void pdfInDownloads(String name, int pages, boolean stamped) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        pdf.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.addRect(100, 600, 300, 100);
                    content.fill();
                    if (stamped) {
                        content.setNonStrokingColor(0.8f, 0.8f, 0.8f);
                        content.addRect(100, 150, 400, 150);
                        content.fill();
                    }
                }
            }
            document.save(pdf);
        }
    }

    /** The PDF list that the screen given opens, where the user picks the named PDF and imports it. */
    public static PdfListActivity importFromPdfList(Activity from, String name) throws Exception {
        PdfListActivity list = next(from, PdfListActivity.class);
        click(list, name);
        tap(Controls.shown(list.findViewById(com.ellevik.scannerhd.scanner.R.id.btn_import)));
        return list;
    }

    static <T> T inBackground(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    /** The shown view whose text is the given one, or null. */
    public static View withText(View root, String text) {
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
    public static void click(Activity activity, String text) throws Exception {
        final View[] view = new View[1];
        Callable<Boolean> found = () -> {
            view[0] = withText(activity.getWindow().getDecorView(), text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (view[0] == null && dialog != null && dialog.isShowing()) {
                view[0] = withText(dialog.getWindow().getDecorView(), text);
            }
            return view[0] != null;
        };
        assertTrue("waiting for " + text, until(found));
        tapFound(() -> found.call() ? view[0] : null);
    }

    /** Clicks the view as a user does, a moment after the screen last changed (the app ignores quick repeats). */
    static void tap(View view) {
        tapFound(() -> view);
    }

    /** Clicks the view found after that moment (a list may bind its rows anew meanwhile). */
    static void tapFound(Callable<View> find) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        try {
            Thread.sleep(600);
            View view = find.call();
            // A touch lands on the nearest view that listens for clicks.
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /**
     * Swipes the row to the left as a user's finger does, then touches the word of the given menu button. The swipe
     * opens the whole menu, whose buttons show apart: each 72dp wide, side by side inside the window, in another colour
     * than the one beside it, its word on one line inside it, where a touch at the word's middle reaches that button.
     */
    static void swipeAndTouch(View row, int button) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(600);
        View window = row.getRootView();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 80; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 80 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent touch = MotionEvent.obtain(down, down + i * 10, action, window.getWidth() * (0.95f - i / 90f), at[1] + row.getHeight() / 2f, 0);
            window.dispatchTouchEvent(touch);
            touch.recycle();
        }
        String seen = "";
        boolean apart = true;
        int right = 0;
        int menu = 0;
        int colour = 0;
        for (int i = 1; i < ((ViewGroup) row).getChildCount(); i++) {
            View each = ((ViewGroup) row).getChildAt(i);
            TextView word = (TextView) ((ViewGroup) each).getChildAt(0);
            each.getLocationInWindow(at);
            apart &= each.getWidth() == Math.round(72 * window.getResources().getDisplayMetrics().density) && at[0] >= right
                    && at[0] + each.getWidth() <= window.getWidth() && word.getLeft() >= 0 && word.getRight() <= each.getWidth()
                    && word.getLineCount() == 1 && ((ColorDrawable) each.getBackground()).getColor() != colour && Controls.shown(word) == word;
            colour = ((ColorDrawable) each.getBackground()).getColor();
            right = at[0] + each.getWidth();
            menu += each.getWidth();
            seen += " " + word.getText() + " " + at[0] + "-" + right;
        }
        assertTrue("the menu opened to " + row.getScrollX() + " of " + menu + ", its buttons at" + seen + " in " + window.getWidth(),
                apart && row.getScrollX() == menu);
        Controls.tap(((ViewGroup) row.findViewById(button)).getChildAt(0));
        idle();
    }

    /** The list row (its swipe layout) that shows the given title. */
    static View row(Activity activity, String title) {
        return row(activity.getWindow().getDecorView(), title);
    }

    private static View row(View view, String title) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == com.ellevik.scannerhd.scanner.R.id.id_swipe_document_item) {
            return withText(view, title) != null ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
