package pagetools;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import app.image3.PageUtils;
import app.image3.ProjectDocHandler;
import capture.Scans;
import debug.ServerTypeHolder;
import standin.StandInServer;
import start.Controls;

/**
 * What the page tools' tests share: the way from the launcher to the page editor, touches on a view, waiting
 * for the app's background tasks, and reading pixels.
 */
public final class PageTools {

    private PageTools() {
    }

    /** The app's debug server switch on the test host, which the JVM maps to the stand-in server. */
    static void useStandInServer() throws Exception {
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
    }

    /**
     * Runs the main looper, its clock 50 ms further each turn (frames and delayed posts), until done holds,
     * while the app's background tasks go on.
     */
    static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A white sheet with a black block of "text" in its upper half. */
    static Bitmap paper(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        canvas.drawRect(width / 10f, height / 10f, width * 9 / 10f, height * 2 / 10f, ink);
        return bitmap;
    }

    /**
     * From the launcher as a user goes: the start page, the home tab (dropping a draft that an earlier scan
     * left, where it offers one), its import tool, the pictures picked in the album (saved as the camera
     * saves photos), and the page editor that the import opens.
     */
    public static Activity editor(Bitmap... pictures) throws Exception {
        Context context = BaseApplication.getInstance();
        Shadows.shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ClipData album = null;
        for (int i = 0; i < pictures.length; i++) {
            java.io.File file = new java.io.File(context.getExternalFilesDir(null), "photo" + i + ".jpg");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                pictures[i].compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            if (album == null) {
                album = new ClipData("photos", new String[]{"image/jpeg"}, item);
            } else {
                album.addItem(item);
            }
        }
        Activity main = Scans.main(false);
        tap(Controls.shown(main.findViewById(R.id.tool_import)));
        waitUntil("the album", () -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent picker = Shadows.shadowOf(main).getNextStartedActivity();
        Intent picked = new Intent();
        picked.setClipData(album);
        Shadows.shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);
        return next(main);
    }

    /** Builds and shows the screen that the one given starts next, once it has. */
    public static Activity next(Activity from) throws Exception {
        waitUntil("the next screen", () -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        waitUntil("a moment", () -> true);
        return activity;
    }

    /** Whether the screen has started the activity (among those it started since the last look). */
    static boolean started(android.app.Activity screen, Class<?> activity) {
        for (Intent next; (next = Shadows.shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** A user's tap, a second after the last (the app drops taps that follow within its click guards). */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(1050);
        ShadowLooper.idleMainLooper(1050, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    /** A user's touch on a control as shown, after the same wait as a tap: a finger down and up at its middle. */
    static void touch(View view) throws InterruptedException {
        Thread.sleep(1050);
        ShadowLooper.idleMainLooper(1050, TimeUnit.MILLISECONDS);
        Controls.tap(Controls.shown(view));
    }

    /** The view once its window has laid it out (a dialog does so after it shows). */
    static View laidOut(View view) throws InterruptedException {
        waitUntil("the layout", () -> view.getWidth() > 0);
        return view;
    }

    /** The view as the screen draws it (the host draws no frames itself). */
    static Bitmap drawn(View view) {
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    /** A finger moving through the points (x, y pairs, in the view's pixels). */
    static void drag(View view, float... points) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, points[i], points[i + 1], 0));
        }
        int last = points.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + points.length * 10, MotionEvent.ACTION_UP, points[last], points[last + 1], 0));
    }

    /** The result picture of the page in the saved document (the project other than the pre-edit one). */
    static Bitmap savedResult(String pageId) {
        Context context = BaseApplication.getInstance();
        for (java.io.File project : ProjectDocHandler.getProjectDocRootDir(context).listFiles()) {
            java.io.File pageDir = new java.io.File(project, pageId);
            if (!project.getName().equals("pre_edit") && pageDir.isDirectory()) {
                return decode(PageUtils.getResultFile(context, pageDir).getPath());
            }
        }
        throw new AssertionError("no saved document holds page " + pageId);
    }

    static Bitmap decode(String path) {
        return BitmapFactory.decodeFile(path);
    }

    static int count(Bitmap bitmap, IntPredicate pixel) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (pixel.test(bitmap.getPixel(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }

    static boolean isRed(int color) {
        return Color.red(color) > 180 && Color.green(color) < 90 && Color.blue(color) < 90;
    }

    /** The first view of the type under the root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
