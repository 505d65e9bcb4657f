package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import activity2.ActivityTracker;
import app.file.BitmapUtils;
import debug.ServerTypeHolder;
import app.image3.PageUtils;
import app.image3.ProjectDocHandler;
import pagetools.PageTools;
import standin.StandInServer;
import ui.ProjectEditCache;

/**
 * Test helper: pages of printed text in the document being edited (the pre-edit slot, where capture and the
 * editor keep it), and the wait for the app's background work and its answers on the main thread.
 */
final class ScannedPages {

    private ScannedPages() {
    }

    /** The app's debug server switch on the stand-in server (ServerTypeHolder type 1), which is started; pages in the base layout as after the start page. */
    static void useStandInServer(Context context) throws Exception {
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
        // what the start page sets first (its native scanner load crashes the JVM's run, see the report)
        ActivityTracker.getInstance().setMode(1);
    }

    /** A document of one page per text given, each page an image of its lines (tabs start columns), held in the pre-edit slot. */
    static ProjectDocDetail preEdit(Context context, String... pageTexts) {
        List<Page> pages = new ArrayList<>();
        for (String text : pageTexts) {
            Page page = PageUtils.newPage(context, null, "default", null);
            Bitmap image = printed(text.split("\n"));
            BitmapUtils.compressToFile(page.getContentFilePath(), image, Bitmap.CompressFormat.JPEG, 95);
            BitmapUtils.compressToFile(page.getResultFilePath(), image, Bitmap.CompressFormat.JPEG, 95);
            BitmapUtils.compressToFile(page.getOriginFilePath(), image, Bitmap.CompressFormat.JPEG, 95);
            pages.add(page);
        }
        ProjectDocDetail detail = ProjectDocHandler.createProjectDetail(context, pages, "pre_edit", "Scan", null);
        ProjectEditCache.getPreEditHandler().setDocDetail(detail);
        ProjectEditCache.getPreEditHandler().setCurrentIndex(0);
        return detail;
    }

    /** Pages of printed text, one per text given (tabs start columns), imported from the album into the page editor. */
    static Activity editor(String... pageTexts) throws Exception {
        Bitmap[] pictures = new Bitmap[pageTexts.length];
        for (int i = 0; i < pageTexts.length; i++) {
            pictures[i] = printed(pageTexts[i].split("\n"));
        }
        return PageTools.editor(pictures);
    }

    /** The editor's button, tapped, and the screen it starts, shown. */
    static <T extends Activity> T fromEditor(Activity editor, int button, Class<T> screen) throws Exception {
        tap(editor.findViewById(button));
        waitFor(() -> Shadows.shadowOf(editor).peekNextStartedActivity() != null, 30);
        Intent next = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static Bitmap printed(String[] lines) {
        Bitmap bitmap = Bitmap.createBitmap(1000, 140 + 80 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(48);
        for (int i = 0; i < lines.length; i++) {
            String[] cells = lines[i].split("\t");
            for (int c = 0; c < cells.length; c++) {
                canvas.drawText(cells[c], 50 + 450 * c, 100 + 80 * i, paint);
            }
        }
        return bitmap;
    }

    /** A user's tap, a second after the last (the app drops taps within its click guards). */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(1050);
        ShadowLooper.idleMainLooper(1050, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    /**
     * The page editor that capture opens (ProjectPreHandlerActivity) on the document being edited; the user taps
     * the button, and the screen it starts is shown.
     */
    static <T extends Activity> T fromEditor(Context context, int button, Class<T> screen) throws Exception {
        ProjectPreHandlerActivity.start(context, 4, 0, 0, "0");
        Intent intent = Shadows.shadowOf((Application) context).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(ProjectPreHandlerActivity.class, intent).setup().get();
        waitFor(() -> editor.findViewById(button) != null, 30);
        tap(editor.findViewById(button));
        waitFor(() -> Shadows.shadowOf(editor).peekNextStartedActivity() != null, 30);
        Intent next = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most the seconds given. */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
