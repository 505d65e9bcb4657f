package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import account.Screens;
import app.file.AppDirs;
import app.file.BitmapUtils;
import bolts.Task;
import app.image3.PageUtils;
import app.image3.ProjectDocHandler;
import user.UserManager;

/**
 * What the share tests share: a scanned document saved as capture saves it, the share sheet that a share button
 * opens for it, and the waits for the app's background work.
 */
final class Sheets {

    private Sheets() {
    }

    /** A document of the pages given (each a solid colour), saved to the document store as capture saves one. */
    static ProjectDocDetail saveDocument(Context context, String title, int... colours) throws Exception {
        return saveDocumentIn(context, null, title, colours);
    }

    /** The same in the folder of the id given (the list's root when null). */
    static ProjectDocDetail saveDocumentIn(Context context, String folderId, String title, int... colours) throws Exception {
        ScannerDocumentPojo folder = null;
        if (folderId != null) {
            folder = new ScannerDocumentPojo();
            folder.setFolderIdStr(folderId);
        }
        List<Page> pages = new ArrayList<>();
        for (int colour : colours) {
            Page page = PageUtils.newPage(context, null, "default", null);
            Bitmap image = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
            new Canvas(image).drawColor(colour);
            for (String path : new String[]{page.getContentFilePath(), page.getResultFilePath(), page.getOriginFilePath()}) {
                BitmapUtils.compressToFile(path, image, Bitmap.CompressFormat.JPEG, 90);
            }
            pages.add(page);
        }
        ProjectDocDetail preEdit = ProjectDocHandler.createProjectDetail(context, pages, "pre_edit", title, folder);
        return Executors.newSingleThreadExecutor()
                .submit(() -> ProjectDocHandler.addPagesFromPreEdit(context, pages, null, preEdit, false)).get();
    }

    /** The app started from the launcher's start page, on its main screen's file tab once the list shows a document. */
    static MainActivity openFileList() throws Exception {
        MainActivity main = Screens.openHomeTab();
        Screens.tap(main.findViewById(R.id.navigation_file));
        waitFor(() -> fileRow(main) != null, 30);
        return main;
    }

    private static View fileRow(Activity list) {
        View row = list.findViewById(R.id.id_swipe_document_item);
        return row != null && row.findViewById(R.id.ll_menu_share) != null ? row : null;
    }

    /** The row of the list (a document's or a folder's) that shows the title given. */
    private static View fileRow(View view, String title) {
        TextView name = view.getId() == R.id.id_swipe_document_item ? view.findViewById(R.id.scan_file_name) : null;
        if (name != null && title.contentEquals(name.getText()) && view.findViewById(R.id.ll_menu_share) != null) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = fileRow(((ViewGroup) view).getChildAt(i), title);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** Taps the share button of the list's row that shows the title, once the list shows it. */
    static Dialog openShareSheet(Activity list, String title) throws Exception {
        View root = list.getWindow().getDecorView();
        waitFor(() -> fileRow(root, title) != null, 60);
        tap(fileRow(root, title).findViewById(R.id.ll_menu_share));
        return sheet();
    }

    /**
     * A tap as a user makes it, some time after the last one: the app drops a tap that comes within 200 to 1000 ms
     * of the last accepted one on its (here Robolectric's) clock.
     */
    static void tap(View view) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertTrue("cannot be tapped", view.performClick());
        ShadowLooper.idleMainLooper();
    }

    static Dialog sheet() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_platform) != null
                && platforms(ShadowDialog.getLatestDialog()).getChildCount() > 0, 30);
        return ShadowDialog.getLatestDialog();
    }

    private static RecyclerView platforms(Dialog sheet) {
        RecyclerView grid = sheet.findViewById(R.id.rv_share_platform);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        return grid;
    }

    /** Taps a format of the sheet's format row and waits for the targets that the sheet loads for it. */
    static void pickFormat(Dialog sheet, int format) throws Exception {
        boolean[] loaded = {false};
        platforms(sheet).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loaded[0] = true;
            }
        });
        tap(sheet.findViewById(format));
        waitFor(() -> loaded[0], 30);
    }

    /** Taps the target tile that shows the name given. */
    static void tapTarget(Dialog sheet, String name) {
        RecyclerView grid = platforms(sheet);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.id_tv_share_platform_name);
            if (name.contentEquals(label.getText())) {
                tap(grid.getChildAt(i).findViewById(R.id.id_rl_share_platform_root));
                return;
            }
        }
        throw new AssertionError("the sheet shows no " + name);
    }

    /** The names of the sheet's target tiles. */
    static List<String> targets(Dialog sheet) {
        List<String> names = new ArrayList<>();
        RecyclerView grid = platforms(sheet);
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.id_tv_share_platform_name)).getText().toString());
        }
        return names;
    }

    /** Whether the app has told the media scanner of the file that it added, as it does once the file is written. */
    static boolean scanned(Uri file) {
        return new ArrayList<>(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()).stream().anyMatch(
                intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()) && file.equals(intent.getData()));
    }

    /** Installs an app with an activity that takes the action and type given. */
    static ComponentName installApp(Context context, String packageName, String activity, String action, String type) throws Exception {
        ComponentName component = new ComponentName(packageName, activity);
        Shadows.shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory("android.intent.category.DEFAULT");
        if (type != null) {
            filter.addDataType(type);
        }
        Shadows.shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** The file of the name given that the share handed on (a copy in one of the app's share folders). */
    static File shared(Context context, String name) throws Exception {
        try (Stream<Path> files = Files.walk(AppDirs.getShareDir(context).toPath())) {
            return files.filter(file -> file.endsWith(name)).findFirst().get().toFile();
        }
    }

    /**
     * Each test is a new app process with its own folders, while the JVM keeps what earlier tests left in static
     * fields: the file provider's folders, the share targets' query state and click times, and the signed-in user.
     * Forgets them (StandInServer.start forgets the document database, whose rows would name deleted pages).
     */
    static void forgetEarlierTestsFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Field targets = SharePlatformManager2.class.getDeclaredField("instance");
        targets.setAccessible(true);
        targets.set(null, null);
        Field clicked = SharePlatformManager.class.getDeclaredField("cachedPlatforms");
        clicked.setAccessible(true);
        clicked.set(null, null);
        UserManager.getInstance().logout();
    }

    /**
     * Runs the main looper until the condition holds, for at most the seconds given and never less than a minute of
     * the machine's time, whatever its speed; a time-out tells what the screen showed.
     */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(Math.max(seconds, 60));
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; " + state(), System.nanoTime() - end < 0);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The latest dialog (with its texts), the latest toast and the screens started, as a failure reports them. */
    static String state() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.getWindow() != null) {
            texts(dialog.getWindow().getDecorView(), texts);
        }
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return "latest dialog: " + (dialog == null ? "none" : dialog.getClass().getSimpleName()
                + (dialog.isShowing() ? " showing " : " closed ") + texts)
                + "; latest toast: " + ShadowToast.getTextOfLatestToast() + "; started: " + started
                + "; background work: " + Task.BACKGROUND_EXECUTOR;
    }

    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * The intent of the screen of the type given that the screen given started for a result, once it has (the
     * host's record of started screens is the app's, so screens that others started are passed over).
     */
    static Intent startedForResult(Activity from, Class<? extends Activity> type) throws Exception {
        waitFor(() -> {
            ShadowActivity.IntentForResult next = Shadows.shadowOf(from).peekNextStartedActivityForResult();
            if (next != null && !type.getName().equals(next.intent.getComponent().getClassName())) {
                Shadows.shadowOf(from).getNextStartedActivityForResult();
                return false;
            }
            return next != null;
        }, 30);
        return Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
    }

    /**
     * The screen that the intent names, which the screen given started for a result, opened over it as the phone
     * opens it (by the name that the intent gives): the screen below pauses, the new one is created and shown, then
     * the one below stops.
     */
    static Activity openedOver(Activity below, Intent started) throws Exception {
        Screens.controller(below).pause();
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        Screens.controller(below).stop();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * A finished screen's result handed back to the screen that started it for one, as the phone hands it: the
     * finished screen pauses, the one below starts again, takes the result and resumes, the finished one is destroyed.
     */
    static void returnResult(Activity to, Intent started, Activity finished) {
        Screens.controller(finished).pause();
        Screens.controller(to).restart();
        Shadows.shadowOf(to).receiveResult(started, Shadows.shadowOf(finished).getResultCode(),
                Shadows.shadowOf(finished).getResultIntent());
        Screens.controller(to).resume();
        Screens.controller(finished).stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** The first view of the type given in the view's tree. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen of the type given that the screen given started next, created and shown. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) throws Exception {
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, 30);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * A page opened as the user's browser opens it (the stand-in's pages, also the services' sign-in pages that
     * the hosts file sends to it); a redirect is left to the caller, as a browser hands an app's scheme to the app.
     */
    static HttpURLConnection browse(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setInstanceFollowRedirects(false);
        return page;
    }

    static int colour(int i) {
        return new int[]{Color.RED, Color.BLUE, Color.GREEN}[i];
    }
}
