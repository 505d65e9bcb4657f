package pagetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.experience.removewatermark.ExperienceRemoveWatermarkActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;
import com.ellevik.scannerhd.scanner.vp.removewatermark.RemoveWatermarkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import capture.Scans;
import docs.DocsApp;
import start.Controls;
import ui.ProjectEditCache;

/**
 * J20: the home tab's watermark removal (shown in China), through its intro page, imports a PDF from the
 * phone's list into RemoveWatermarkActivity, which sends each page to the server's watermark removal; the
 * server finds the light-grey stamp, the finish button writes the cleaned pages into the saved document and
 * opens the document editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-w360dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        RemoveWatermarkActivity activity = DocsApp.next(list, RemoveWatermarkActivity.class);
        View menu = activity.findViewById(R.id.ll_bottom_menu);
        PageTools.waitUntil("the server's answer", () -> menu.getVisibility() == View.VISIBLE);
        String pageId = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0).getPageId();
        PageTools.tap(Controls.shown(activity.findViewById(R.id.tv_complete)));
        PageTools.waitUntil("the document saved", activity::isFinishing);

        assertEquals(ProjectEditActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap cleaned = PageTools.savedResult(pageId);
        Bitmap lowerHalf = Bitmap.createBitmap(cleaned, 0, cleaned.getHeight() / 2, cleaned.getWidth(), cleaned.getHeight() / 2);
        assertTrue(PageTools.count(lowerHalf, RemoveWatermarkJobTest::isStampGrey) < 50);
        assertTrue(PageTools.count(cleaned, c -> Color.red(c) < 60) > 1000);
    }
}
