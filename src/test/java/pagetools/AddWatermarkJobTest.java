/*
 * Runs one Robolectric test of the watermark tool, from the main screen's toolbox to the saved
 * document, using the PageTools and DocsApp helpers for taps, waits, pixel counts and file
 * lookups. isWatermarkGrey is applied to both the on-screen preview and the saved pictures. Page
 * ids are collected from the edit cache before the save, so that each saved picture can be looked
 * up by id once the activity has finished.
 */
package pagetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.addwatermark.AddWatermarkActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;
import com.ellevik.scannerhd.scanner.vp.pdf.pdflist.PdfListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import capture.Scans;
import docs.DocsApp;
import ui.ProjectEditCache;
import start.Controls;

/**
 * The toolbox's watermark tool lists the phone's PDFs; the chosen one's pages show in AddWatermarkActivity
 * under the watermark, whose text the user changes; the new document's pages carry it in their pixels and the
 * document editor opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddWatermarkJobTest {

    /** Pixels of the watermark's grey (the default colour at its alpha over white paper). */
    private static boolean isWatermarkGrey(int color) {
        // Only the red channel is tested, in the range 151 to 247. For example, red 200 counts as
        // grey, while white paper at 255 and dark ink below 151 do not.
        return Color.red(color) < 248 && Color.red(color) > 150;
    }

    @Test
    public void watermarkTextIsShownAndDrawnIntoTheSavedPages() throws Exception {
        PageTools.useStandInServer();
        // Puts a two-page PDF where the list screen will find it; the page count is checked again
        // at 415.
        DocsApp.pdfInDownloads("contract.pdf", 2, false);
        Activity main = Scans.main(false);
        PageTools.tap(Controls.shown(main.findViewById(R.id.navigation_toolbox)));
        DocsApp.click(main, main.getString(R.string.str_add_watermark));
        PdfListActivity list = DocsApp.importFromPdfList(main, "contract.pdf");
        AddWatermarkActivity activity = DocsApp.next(list, AddWatermarkActivity.class);
        // Text appearing in the alpha label is taken as the sign that the watermark settings have
        // loaded.
        PageTools.waitUntil("the watermark loaded", () -> ((android.widget.TextView) activity.findViewById(R.id.tv_alpha)).length() > 0);
        // Opening moves no slider: the gap shows the default gap 30 at 3% of its 20..360 range.
        assertEquals("3%", ((android.widget.TextView) activity.findViewById(R.id.tv_gap)).getText().toString());

        PageTools.tap(Controls.shown(activity.findViewById(R.id.menu_edit_watermark)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("DO NOT COPY");
        // The dialog's confirm button is laid out before it is tapped, so the tap lands on a view
        // that has a size.
        PageTools.tap(Controls.shown(PageTools.laidOut(dialog.findViewById(R.id.btn_pos))));
        View preview = activity.findViewById(R.id.rv_list);
        // More than 100 grey pixels in the list's drawing means the pages are rendered under the
        // watermark.
        PageTools.waitUntil("the pages shown under the watermark", () -> PageTools.count(PageTools.drawn(preview),
                AddWatermarkJobTest::isWatermarkGrey) > 100);

        List<String> pageIds = new ArrayList<>();
        for (Page page : ProjectEditCache.getPreEditHandler().getDocDetail().getPageList()) {
            pageIds.add(page.getPageId());
        }
        // Both pages of the imported PDF must be in the edit cache before saving, otherwise the
        // loop below checks fewer pages.
        assertEquals(2, pageIds.size());
        PageTools.tap(Controls.shown(activity.findViewById(R.id.rl_next)));
        // Saving finishes the activity; the next intent it started must open the document editor.
        PageTools.waitUntil("the document saved", activity::isFinishing);
        assertEquals(ProjectEditActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        for (String pageId : pageIds) {
            Bitmap result = PageTools.savedResult(pageId);
            // The crop takes the lower half. For an 800-pixel-tall page it starts at row 400 and
            // is 400 rows high; with an odd height, the last row is left out.
            Bitmap lowerHalf = Bitmap.createBitmap(result, 0, result.getHeight() / 2, result.getWidth(), result.getHeight() / 2);
            // Each saved page must carry the watermark's grey, not only the on-screen preview.
            assertTrue(PageTools.count(lowerHalf, AddWatermarkJobTest::isWatermarkGrey) > 100);
        }
    }
}
