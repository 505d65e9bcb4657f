package capture;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import com.ellevik.scannerhd.scanner.vp.startpage.StartPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the capture tests share: the app on the stand-in server with a back camera whose picture is a page of
 * paper on a dark desk, the way from the launcher to the main screen, and the wait for background work.
 */
public final class Scans {

    private Scans() {
    }

    /** The screens a test opened, closed after it (the app keeps its own stack of open screens). */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED = new java.util.ArrayList<>();

    static <T extends android.app.Activity> T open(Class<T> type, Intent intent, boolean resume) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPENED.add(controller);
        return resume ? controller.setup().get() : controller.create().start().get();
    }

    /** Closes the screens the test opened, the last first. */
    static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).close();
        }
        OPENED.clear();
    }

    /** The camera's picture sizes as a phone lists them, or null for Robolectric's (800x600 at most). */
    static String pictureSizes;

    /** The page's corners in the camera's picture (x, y pairs clockwise from the top left). */
    static final int[] PAGE = {200, 150, 1000, 180, 960, 900, 240, 860};

    /** Robolectric's camera whose picture is the page on the desk, as a JPEG. */
    @Implements(Camera.class)
    public static class PageCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        /** The picture sizes that a test gives the camera, else Robolectric's. */
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            if (pictureSizes != null) {
                parameters.set("picture-size-values", pictureSizes);
            }
            return parameters;
        }

        /** Focuses at once. */
        @Implementation
        @Override
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            callback.onAutoFocus(true, camera);
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(1280, 1024, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 40, 45));
        Paint paper = new Paint(Paint.ANTI_ALIAS_FLAG);
        paper.setColor(Color.WHITE);
        android.graphics.Path path = new android.graphics.Path();
        path.moveTo(PAGE[0], PAGE[1]);
        for (int i = 2; i < PAGE.length; i += 2) {
            path.lineTo(PAGE[i], PAGE[i + 1]);
        }
        path.close();
        canvas.drawPath(path, paper);
        print.accept(canvas);
        return bitmap;
    }

    /** A black block of "text" on the page. */
    private static final java.util.function.Consumer<Canvas> TEXT = canvas -> {
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        canvas.drawRect(350, 350, 850, 420, ink);
    };

    /** What is printed on the page in the camera's picture (the whole picture is its canvas). */
    static java.util.function.Consumer<Canvas> print = TEXT;

    /** Debug server switch on the stand-in server, a back camera and its permission. */
    static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The debug page's server switch: the test host, which the JVM maps to the stand-in server.
        debug.ServerTypeHolder.setServerType(1);
        pictureSizes = null;
        print = TEXT;
        // The camera's last mode (single or batch) is kept in memory while the app runs: each test starts afresh.
        CapturePageViewCache.setStatus(null);
        StandInServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Starts the launcher activity and returns the intent of the screen it leads to (the main screen). */
    static Intent mainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartPageActivity start = open(StartPageActivity.class, launch, true);
        waitUntil("the main screen", () -> shadowOf(start).peekNextStartedActivity() != null);
        return shadowOf(start).getNextStartedActivity();
    }

    /**
     * From the main screen's capture button, one picture in the single mode: returns the screen the
     * camera leads to (created and shown).
     */
    static android.app.Activity capturePage() throws Exception {
        android.app.Activity capture = camera(main(false));
        tap(start.Controls.shown(capture.findViewById(com.ellevik.scannerhd.scanner.R.id.btn_take_picture)));
        waitUntil("the next screen", () -> shadowOf(capture).peekNextStartedActivity() != null);
        return next(capture);
    }

    /** The camera from the main screen in the batch mode, with the shots given taken: its picture set counts them. */
    static android.app.Activity batch(int shots) throws Exception {
        android.app.Activity capture = camera(main(false));
        tap(((android.view.ViewGroup) capture.findViewById(com.ellevik.scannerhd.scanner.R.id.tab_layout)).getChildAt(1));
        android.view.View pictureSet = capture.findViewById(com.ellevik.scannerhd.scanner.R.id.layout_img_container);
        android.widget.TextView badge = capture.findViewById(com.ellevik.scannerhd.scanner.R.id.tv_badge);
        for (int shot = 1; shot <= shots; shot++) {
            tap(capture.findViewById(com.ellevik.scannerhd.scanner.R.id.btn_take_picture));
            String count = String.valueOf(shot);
            waitUntil("the picture set", () -> pictureSet.isShown() && count.equals(badge.getText().toString()));
        }
        return capture;
    }

    /**
     * The main screen from the launcher. Its home tab offers the document that an earlier scan left unsaved
     * in the editor: the user takes it back (true) or drops it (false).
     */
    public static com.ellevik.scannerhd.scanner.vp.main.MainActivity main(boolean recoverDraft) throws Exception {
        com.ellevik.scannerhd.scanner.vp.main.MainActivity main = open(
                com.ellevik.scannerhd.scanner.vp.main.MainActivity.class, mainScreen(), true);
        android.app.Dialog draft = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (draft != null && draft.isShowing() && main.getString(com.ellevik.scannerhd.scanner.R.string.unsave_draft_detected)
                .equals(((android.widget.TextView) draft.findViewById(com.ellevik.scannerhd.scanner.R.id.txt_title)).getText().toString())) {
            tap(draft.findViewById(recoverDraft ? com.ellevik.scannerhd.scanner.R.id.btn_pos : com.ellevik.scannerhd.scanner.R.id.btn_neg));
        }
        return main;
    }

    /** The camera from the main screen's capture button, its preview shown. */
    static android.app.Activity camera(android.app.Activity main) throws Exception {
        tap(main.findViewById(com.ellevik.scannerhd.scanner.R.id.navigate_capture));
        waitUntil("the camera", () -> shadowOf(main).peekNextStartedActivity() != null);
        android.app.Activity capture = next(main);
        waitUntil("the preview", () -> find(capture.getWindow().getDecorView(), android.view.SurfaceView.class) != null);
        showPreview(capture);
        return capture;
    }

    /** Builds and shows the next activity that the one given started. */
    static android.app.Activity next(android.app.Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        android.app.Activity activity = open(
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent, true);
        waitUntil("a moment", () -> true);
        return activity;
    }

    /** The pages of the document being edited (the pre-edit slot), read from its files once none is being made. */
    static java.util.List<com.ellevik.scannerhd.scanner.data.project.model.Page> preEditPages() throws Exception {
        waitUntil("the pages", () -> app.export.ProjectRepository.getInstance().hasPendingPageFiles());
        java.util.List<com.ellevik.scannerhd.scanner.data.project.model.Page> pages = new java.util.ArrayList<>();
        for (com.ellevik.scannerhd.scanner.data.project.model.Page page : ui.ProjectEditCache.getPreEditHandler().getDocDetail().getPageList()) {
            java.io.File projectDir = new java.io.File(page.getOriginFilePath()).getParentFile().getParentFile();
            pages.add(app.image3.PageUtils.loadPage(RuntimeEnvironment.getApplication(), projectDir, page.getPageId()));
        }
        return pages;
    }

    /** The saved copy of a page: its folder in a document other than the one being edited. */
    static java.io.File savedPageDir(String pageId) {
        for (java.io.File project : app.image3.ProjectDocHandler.getProjectDocRootDir(RuntimeEnvironment.getApplication()).listFiles()) {
            java.io.File pageDir = new java.io.File(project, pageId);
            if (!project.getName().equals("pre_edit") && pageDir.isDirectory()) {
                return pageDir;
            }
        }
        return null;
    }

    /** The display draws the screen, as a phone draws each frame (Robolectric draws none itself). */
    static void display(android.app.Activity activity) {
        android.view.View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The display makes the preview's surface (Robolectric's surface holder calls no one itself). */
    static void showPreview(android.app.Activity activity) {
        android.view.SurfaceView preview = find(activity.getWindow().getDecorView(), android.view.SurfaceView.class);
        android.view.SurfaceHolder holder = preview.getHolder();
        for (android.view.SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, 1080, 1440);
        }
    }

    /** The first view of the type under the root, or null. */
    static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A user's tap, half a second after whatever came before, on the machine's clock (which the app's ClickUtils
     * reads: it drops a tap within 200-500 ms of the last one) and on the looper's.
     */
    static void tap(android.view.View view) throws InterruptedException {
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    /** A user's touch on a control as shown, after the same wait as a tap: a finger down and up at its middle. */
    static void touch(android.view.View view) throws InterruptedException {
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        start.Controls.tap(start.Controls.shown(view));
    }

    /** Runs the main looper for about the milliseconds given while background work goes on. */
    static void pause(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitUntil("a pause", () -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper, 50 ms further each turn, until done holds, while background tasks go on. */
    static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
