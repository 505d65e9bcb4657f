package docs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.vp.setting.recycled.RecycledActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.biz.BizLocator;

/** J16: the recycle bin restores a document to the file list and empties itself for good. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class RecycleBinTest {

    private static void deleted(String id, String title) throws Exception {
        ScannerDocumentPojo doc = FileListTest.document(id, title, "0", 100);
        doc.setDeleteFlag(2);
        DocsApp.inBackground(() -> {
            BizLocator.getSyncBiz().update(doc);
            return null;
        });
    }

    @Test
    public void restoresOneAndEmptiesTheRest() throws Exception {
        deleted("r1", "Old receipt");
        deleted("r2", "Old letter");
        DocsApp.start();
        Activity bin = Robolectric.buildActivity(RecycledActivity.class).setup().get();
        DocsApp.until(() -> DocsApp.withText(bin.getWindow().getDecorView(), "Old letter") != null);

        DocsApp.click(bin, "Old receipt");
        DocsApp.click(bin, "Restore");
        assertTrue(DocsApp.until(() -> DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath("r1")).getDeleteFlag() == 0));
        assertNull(DocsApp.withText(bin.getWindow().getDecorView(), "Old receipt"));

        DocsApp.click(bin, "Empty");
        DocsApp.click(bin, "Ok");
        assertTrue(DocsApp.until(() -> DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath("r2")) == null));
        assertNotNull(DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath("r1")));
        assertNotNull(DocsApp.withText(bin.getWindow().getDecorView(), "The recycle bin is empty"));
    }
}
