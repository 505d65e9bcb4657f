package share;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import app.export.ProjectRepository;
import app.file.AppDirs;
import app.file.BitmapUtils;
import app.image3.PageUtils;
import app.image3.ProjectDocHandler;

/**
 * What the share tests share: a scanned document saved as capture saves it, the share sheet that a share button
 * opens for it, and the waits for the app's background work.
 */
final class Sheets {

    private Sheets() {
    }

    /** A document of the pages given (each a solid colour), saved to the document store as capture saves one. */
    static ProjectDocDetail saveDocument(Context context, String title, int... colours) throws Exception {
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
        ProjectDocDetail preEdit = ProjectDocHandler.createProjectDetail(context, pages, "pre_edit", title, null);
        return Executors.newSingleThreadExecutor()
                .submit(() -> ProjectDocHandler.addPagesFromPreEdit(context, pages, null, preEdit, false)).get();
    }

    /**
     * The share sheet for the documents as the file list's share button opens it (BaseProjectsPresenter's
     * shareDocuments and showShareDialog): the documents loaded by id, the sheet's presenter on the list page.
     * The list's screen (MainActivity's file tab) waits for the home tab, MainActivity's first, to come into the
     * build; the page editor for its layout.
     */
    static Dialog openShareSheet(Activity host, String... ids) throws Exception {
        List<ProjectDocDetail> docs = Executors.newSingleThreadExecutor()
                .submit(() -> ProjectRepository.getInstance().loadProjectDetails(host, Arrays.asList(ids))).get();
        new SharePresenter(host, null, 1).share2(OcrOptionFactory.createDocListOption("list", docs));
        return sheet();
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
        sheet.findViewById(format).performClick();
        waitFor(() -> loaded[0], 30);
    }

    /** Taps the target tile that shows the name given. */
    static void tapTarget(Dialog sheet, String name) {
        RecyclerView grid = platforms(sheet);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.id_tv_share_platform_name);
            if (name.contentEquals(label.getText())) {
                grid.getChildAt(i).findViewById(R.id.id_rl_share_platform_root).performClick();
                ShadowLooper.idleMainLooper();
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
     * Each test has its own app folders, while the file provider keeps the folders it first read for the life of
     * the JVM (on a phone they never move): it forgets them here.
     */
    static void forgetEarlierTestsFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, for at most the seconds given. */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    static int colour(int i) {
        return new int[]{Color.RED, Color.BLUE, Color.GREEN}[i];
    }
}
