package pagetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.experience.removewatermark.ExperienceRemoveWatermarkActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;
import com.ellevik.scannerhd.scanner.vp.pdf.watermarkenter.RemoveWatermarkEnter;
import com.ellevik.scannerhd.scanner.vp.removewatermark.RemoveWatermarkActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import capture.Scans;
import docs.DocsApp;
import start.Controls;
import ui.ProjectEditCache;

/**
 * The home tab's watermark removal (shown in China), through its intro page, imports a PDF from the
 * phone's list into RemoveWatermarkActivity, which sends each page to the server's watermark removal; the
 * server finds the light-grey stamp, the finish button writes the cleaned pages into the saved document and
 * opens the document editor. A PDF that another app shares reaches the same screen through the app's entry screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The PDF list reads the download folder that the app's importer fixed when it loaded, so the list's test goes first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoveWatermarkJobTest {

    private static boolean isStampGrey(int c) {
        return Color.red(c) > 150 && Color.red(c) < 235;
    }

    @Test
    public void serverCleanedPagesAreSavedIntoTheDocument() throws Exception {
        PageTools.useStandInServer();
        DocsApp.pdfInDownloads("stamped.pdf", 1, true);
        Activity main = Scans.main(false);
        PageTools.tap(Controls.shown(main.findViewById(R.id.tool_remove_watermark)));
        Activity intro = DocsApp.next(main, ExperienceRemoveWatermarkActivity.class);
        PageTools.tap(Controls.shown(intro.findViewById(R.id.tv_import_pdf)));
        Activity list = DocsApp.importFromPdfList(intro, "stamped.pdf");
        assertCleanedAndSaved(DocsApp.next(list, RemoveWatermarkActivity.class));
    }

    /**
     * Another app shares a PDF with the app: its entry screen asks for access to all files, the system's settings
     * page grants it, and once the user is back the PDF goes to the watermark removal.
     */
    @Test
    public void sharedPdfIsCleanedAndSaved() throws Exception {
        PageTools.useStandInServer();
        DocsApp.pdfInDownloads("shared.pdf", 1, true);
        Context app = RuntimeEnvironment.getApplication();
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        Shadows.shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "shared.pdf")));
        ActivityInfo target = app.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo;
        assertEquals(RemoveWatermarkEnter.class.getName(), target.name);
        ActivityController<RemoveWatermarkEnter> enter = Robolectric.buildActivity(RemoveWatermarkEnter.class,
                share.setClassName(app, target.name)).setup();
        Dialog ask = ShadowDialog.getLatestDialog();
        PageTools.tap(Controls.shown(PageTools.laidOut(ask.findViewById(com.ellevik.scannerhd.core.R.id.btn_pos))));
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION,
                Shadows.shadowOf(enter.get()).getNextStartedActivity().getAction());
        Shadows.shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        enter.pause().resume();
        assertCleanedAndSaved(DocsApp.next(enter.get(), RemoveWatermarkActivity.class));
    }

    /** A PDF that has no stamp ends on the no-watermark notice, whose close button closes it with the page. */
    @Test
    public void unstampedPdfEndsOnTheNoWatermarkNotice() throws Exception {
        PageTools.useStandInServer();
        DocsApp.pdfInDownloads("plain.pdf", 1, false);
        Context app = RuntimeEnvironment.getApplication();
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "plain.pdf")));
        RemoveWatermarkEnter enter = Robolectric.buildActivity(RemoveWatermarkEnter.class, share.setClassName(app,
                RemoveWatermarkEnter.class.getName())).setup().get();
        RemoveWatermarkActivity activity = DocsApp.next(enter, RemoveWatermarkActivity.class);
        PageTools.waitUntil("the no-watermark notice", () -> notice(activity) != null);
        Dialog notice = notice(activity);
        PageTools.tap(Controls.shown(PageTools.laidOut(notice.findViewById(R.id.tv_close))));
        assertTrue(activity.isFinishing());
        assertFalse(notice.isShowing());
    }

    private static Dialog notice(Activity activity) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (((ContextWrapper) shown.getContext()).getBaseContext() == activity && shown.findViewById(R.id.tv_close) != null) {
                return shown;
            }
        }
        return null;
    }

    /** The server's answer, then the finish button: the cleaned page is saved and the document editor opens. */
    private static void assertCleanedAndSaved(RemoveWatermarkActivity activity) throws Exception {
        View menu = activity.findViewById(R.id.ll_bottom_menu);
        PageTools.waitUntil("the server's answer", () -> menu.getVisibility() == View.VISIBLE);
        String pageId = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0).getPageId();
        PageTools.tap(Controls.shown(activity.findViewById(R.id.tv_complete)));
        PageTools.waitUntil("the document saved", activity::isFinishing);

        assertTrue(PageTools.started(activity, ProjectEditActivity.class));
        Bitmap cleaned = PageTools.savedResult(pageId);
        Bitmap lowerHalf = Bitmap.createBitmap(cleaned, 0, cleaned.getHeight() / 2, cleaned.getWidth(), cleaned.getHeight() / 2);
        assertTrue(PageTools.count(lowerHalf, RemoveWatermarkJobTest::isStampGrey) < 50);
        assertTrue(PageTools.count(cleaned, c -> Color.red(c) < 60) > 1000);
    }
}
