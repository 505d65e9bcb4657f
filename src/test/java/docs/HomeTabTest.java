/*
 * Robolectric tests of the main screen's home tab at a 360 by 1200 dp size. Each test saves
 * documents through DocsApp before the main activity starts, waits for their rows, then taps
 * controls and checks both the activity started next and the stored data. Opening a document is
 * checked through ProjectEditCache, which holds the handler the editor reads, and renaming is
 * checked through the sync store's record for the document's identifier.
 */
package docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.experience.removewatermark.ExperienceRemoveWatermarkActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;
import com.ellevik.scannerhd.scanner.vp.projects.searchproject.SearchProjectActivity;
import com.ellevik.scannerhd.scanner.vp.removewatermark.RemoveWatermarkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.biz.BizLocator;

import account.Screens;
import start.Controls;
import ui.ProjectEditCache;

/**
 * The home tab shows its search bar and tool grid, lists the recent documents, opens one in the editor and
 * renames one from its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HomeTabTest {

    @Test
    public void homeTabListsRecentDocumentsAndOpensOne() throws Exception {
        // Each colour given becomes one page, so Receipt has one page and Passport two; the
        // identifier kept below is what the editor must later show.
        DocsApp.saved("Receipt", 0xFFFFFFFF);
        String passport = DocsApp.saved("Passport", 0xFFEEEEEE, 0xFFDDDDDD).getIdentifier();
        Activity main = DocsApp.main();
        // Rows appear only after the activity starts, so the test waits for Passport's row and
        // then checks Receipt's at once.
        DocsApp.until(() -> DocsApp.row(main, "Passport") != null);
        assertNotNull(DocsApp.row(main, "Receipt"));
        int[] controls = {R.id.ll_search, R.id.img_goto_file, R.id.tool_import, R.id.tool_multi_scan, R.id.tool_add_watermark,
                R.id.too_trans, R.id.tool_wipe_writing, R.id.tool_merge_doc, R.id.tool_split_file, R.id.tool_capture_screen, R.id.tool_all};
        // Every listed control must be shown, not merely present in the layout.
        for (int control : controls) {
            Controls.shown(main.findViewById(control));
        }
        DocsApp.tap(main.findViewById(R.id.ll_search));
        DocsApp.next(main, SearchProjectActivity.class);

        // After the search page was started, the row is looked up again in main, and the user taps
        // its title text.
        DocsApp.tap(DocsApp.withText(DocsApp.row(main, "Passport"), "Passport"));
        DocsApp.next(main, ProjectEditActivity.class);
        assertEquals(passport, ProjectEditCache.getDetailEditHandler().getDocDetail().getIdentifier());
        // Two pages, one for each colour Passport was saved with.
        assertEquals(2, ProjectEditCache.getDetailEditHandler().getDocDetail().getPageList().size());
    }

    @Test
    public void renameFromARecentRowSavesANewNameAndKeepsTheOldOneForABlankName() throws Exception {
        String id = DocsApp.saved("Parking", 0xFFFFFFFF).getIdentifier();
        Activity main = DocsApp.main();
        DocsApp.until(() -> DocsApp.row(main, "Parking") != null);

        // The rename button sits in the row's swipe menu, so the row is swiped to reveal it before
        // it is touched.
        DocsApp.swipeAndTouch(DocsApp.row(main, "Parking"), R.id.ll_menu_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.iv_content)).setText("Parking May");
        DocsApp.click(main, "Save");
        // Save closes the dialog; the later blank-name case checks the same.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(DocsApp.until(() -> DocsApp.row(main, "Parking May") != null));
        // The new title is read back from the store by identifier, off the main thread, not only
        // from the list.
        assertEquals("Parking May", DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(id)).getTitle());

        // This second rename taps the row's rename button directly, with no new swipe.
        DocsApp.tap(DocsApp.row(main, "Parking May").findViewById(R.id.ll_menu_rename));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.iv_content)).setText("  ");
        DocsApp.click(main, "Save");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Parking May", DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(id)).getTitle());
        assertNotNull(DocsApp.row(main, "Parking May"));
    }

    /** In Chinese the home tab shows the PDF tools too; its remove-watermark tool opens the intro, whose sample opens the remover. */
    @Test
    @Config(qualifiers = "zh-rCN-w360dp-h1200dp")
    public void chineseHomeShowsThePdfToolsAndTheRemoveWatermarkIntro() throws Exception {
        Activity main = DocsApp.main();
        for (int control : new int[]{R.id.tool_2_excel, R.id.tool_convert_2_word, R.id.tool_id_card, R.id.tool_text_ocr,
                R.id.iv_doc_scan, R.id.tool_remove_watermark}) {
            Controls.shown(main.findViewById(control));
        }
        DocsApp.tap(main.findViewById(R.id.tool_remove_watermark));
        ExperienceRemoveWatermarkActivity intro = DocsApp.next(main, ExperienceRemoveWatermarkActivity.class);
        Controls.shown(intro.findViewById(R.id.tv_example));
        DocsApp.tap(intro.findViewById(R.id.tv_example));
        assertTrue(DocsApp.until(() -> Shadows.shadowOf(intro).peekNextStartedActivity() != null));
        assertEquals(RemoveWatermarkActivity.class.getName(), Shadows.shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
