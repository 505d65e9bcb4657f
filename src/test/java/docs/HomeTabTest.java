package docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ellevik.scannerhd.scanner.R;

import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.biz.BizLocator;

import ui.ProjectEditCache;

/** J10: the home tab lists the recent documents, opens one in the editor and renames one from its row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HomeTabTest {

    @Test
    public void homeTabListsRecentDocumentsAndOpensOne() throws Exception {
        DocsApp.saved("Receipt", 0xFFFFFFFF);
        String passport = DocsApp.saved("Passport", 0xFFEEEEEE, 0xFFDDDDDD).getIdentifier();
        Activity main = DocsApp.main();
        DocsApp.until(() -> DocsApp.row(main, "Passport") != null);
        assertNotNull(DocsApp.row(main, "Receipt"));

        DocsApp.tap(DocsApp.withText(DocsApp.row(main, "Passport"), "Passport"));
        DocsApp.next(main, ProjectEditActivity.class);
        assertEquals(passport, ProjectEditCache.getDetailEditHandler().getDocDetail().getIdentifier());
        assertEquals(2, ProjectEditCache.getDetailEditHandler().getDocDetail().getPageList().size());
    }

    @Test
    public void renameFromARecentRowSavesANewNameAndKeepsTheOldOneForABlankName() throws Exception {
        String id = DocsApp.saved("Parking", 0xFFFFFFFF).getIdentifier();
        Activity main = DocsApp.main();
        DocsApp.until(() -> DocsApp.row(main, "Parking") != null);

        DocsApp.tap(DocsApp.row(main, "Parking").findViewById(R.id.ll_menu_rename));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.iv_content)).setText("Parking May");
        DocsApp.click(main, "Save");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(DocsApp.until(() -> DocsApp.row(main, "Parking May") != null));
        assertEquals("Parking May", DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(id)).getTitle());

        DocsApp.tap(DocsApp.row(main, "Parking May").findViewById(R.id.ll_menu_rename));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.iv_content)).setText("  ");
        DocsApp.click(main, "Save");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Parking May", DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(id)).getTitle());
        assertNotNull(DocsApp.row(main, "Parking May"));
    }
}
