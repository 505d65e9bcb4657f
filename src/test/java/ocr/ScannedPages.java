package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.file.FileUtil;
import debug.ServerTypeHolder;
import pagetools.PageTools;
import standin.StandInServer;
import start.Controls;

/**
 * Test helper: pages of printed text imported into the page editor, the screens its buttons open, and the wait
 * for the app's background work and its answers on the main thread.
 */
final class ScannedPages {

    private ScannedPages() {
    }

    /** The app's debug server switch on the stand-in server (ServerTypeHolder type 1), which is started. */
    static void useStandInServer(Context context) throws Exception {
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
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
        tap(Controls.shown(editor.findViewById(button)));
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

    /** The file's text, or nothing while it is not there. */
    static String readOrEmpty(String path) {
        try {
            return FileUtil.readFileText(path);
        } catch (Exception e) {
            return "";
        }
    }

    /** A user's tap, a second after the last (the app drops taps within its click guards). */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(1050);
        ShadowLooper.idleMainLooper(1050, TimeUnit.MILLISECONDS);
        view.performClick();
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
