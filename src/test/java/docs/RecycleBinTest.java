/*
 * Tests the recycle bin reached from the settings tab. Two documents are stored and deleted
 * through ProjectDocHandler; one is restored from the bin, and then the bin is emptied. Each step
 * is checked both on screen and in the sync store.
 */
package docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.recycled.RecycledActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.biz.BizLocator;
import app.image3.ProjectDocHandler;

/** The settings tab's recycle bin row opens the bin, which restores a document and empties itself for good. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class RecycleBinTest {

    private static void deleted(String id, String title) throws Exception {
        FileListTest.document(id, title, "0", 100);
        // Deleting through the handler puts the document in the bin, where the bin screen lists
        // it.
        DocsApp.inBackground(() -> ProjectDocHandler.deleteProjectDoc(BizLocator.getSyncBiz().findByPath(id)));
    }

    @Test
    public void restoresOneAndEmptiesTheRest() throws Exception {
        deleted("r1", "Old receipt");
        deleted("r2", "Old letter");
        Activity main = DocsApp.main();
        DocsApp.tap(main.findViewById(R.id.navigation_settings));
        DocsApp.until(() -> main.findViewById(R.id.layout_recycled) != null);
        DocsApp.tap(main.findViewById(R.id.layout_recycled));
        Activity bin = DocsApp.next(main, RecycledActivity.class);
        // The bin's list fills after it opens, so the test waits for a title before selecting a
        // row.
        DocsApp.until(() -> DocsApp.withText(bin.getWindow().getDecorView(), "Old letter") != null);

        DocsApp.click(bin, "Old receipt");
        DocsApp.click(bin, "Restore");
        // The bin changes the database in the background, then its list: the user waits for the list.
        assertTrue(DocsApp.until(() -> DocsApp.withText(bin.getWindow().getDecorView(), "Old receipt") == null));
        // A delete flag of 0 marks the record as restored out of the bin.
        assertEquals(0, DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath("r1")).getDeleteFlag());

        DocsApp.click(bin, "Empty");
        DocsApp.click(bin, "Ok");
        assertTrue(DocsApp.until(() -> DocsApp.withText(bin.getWindow().getDecorView(), "The recycle bin is empty") != null));
        // Emptying removes r2's record entirely, while r1, restored before the bin was emptied,
        // remains.
        assertNull(DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath("r2")));
        assertNotNull(DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath("r1")));
    }
}
