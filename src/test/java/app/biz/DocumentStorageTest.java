/*
 * Folders and a document are stored through BizLocator's file and sync business objects, read back
 * and deleted. Each step runs on a background thread and is awaited before the next one. The test
 * checks that a child folder records its ancestry and is listed under its parent. It checks that
 * the document's fields survive the round trip and that it is counted in its folder. Each delete
 * removes one row, after which a lookup by identifier finds nothing.
 */
package app.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.image3.ProjectDirHelper;

/**
 * The document storage as the app reaches it: BizLocator's business objects over the Room database
 * doc_scanner.db. Room refuses the main thread, so each call runs on a background thread as the
 * app's tasks do.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentStorageTest {

    /**
     * Each call gets a new single-thread executor, and get() blocks until the call returns. A
     * failure inside the call comes back wrapped in an ExecutionException, which fails the test.
     */
    private static <T> T inBackground(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void folderAndDocumentAreStoredReadBackAndDeleted() throws Exception {
        final Context context = BaseApplication.getInstance();
        // The parent folder is created under the root id "0".
        final ScannerDirPojo parent = inBackground(() -> ProjectDirHelper.createDir(context, "0", "Bills"));
        final ScannerDirPojo child = inBackground(() -> ProjectDirHelper.createDir(context, parent.getIdentifier(), "2024"));

        ScannerDirPojo storedChild = inBackground(() -> BizLocator.getFileBiz().findByPath(child.getIdentifier()));
        assertEquals("2024", storedChild.getTitle());
        // The ancestry is the comma-joined chain of ids from the root down to the direct parent,
        // for example "0," followed by the parent's identifier.
        assertEquals("0," + parent.getIdentifier(), storedChild.getAncestryIds());
        assertEquals(1, inBackground(() -> BizLocator.getFileBiz().findChildren(parent.getIdentifier())).size());

        final ScannerDocumentPojo doc = new ScannerDocumentPojo();
        doc.setIdentifier("doc1");
        doc.setTitle("Invoice");
        doc.setFolderIdStr(child.getIdentifier());
        doc.setCreateTime(100);
        doc.setUpdateTime(200);
        doc.setProjectType(3);
        doc.setPassword("secret");
        doc.setPreview(true);
        inBackground(() -> {
            BizLocator.getSyncBiz().insert(doc);
            return null;
        });

        ScannerDocumentPojo stored = inBackground(() -> BizLocator.getSyncBiz().findByPath("doc1"));
        assertEquals("Invoice", stored.getTitle());
        assertEquals(100, stored.getCreateTime());
        assertEquals(200, stored.getUpdateTime());
        // The delete flag was never set, so it reads back as 0 and the document counts as live.
        assertEquals(0, stored.getDeleteFlag());
        assertEquals(3, stored.getProjectType());
        assertEquals("secret", stored.getPassword());
        assertTrue(stored.isPreview());
        assertEquals(1L, (long) inBackground(() -> BizLocator.getSyncBiz().countByDirectory(child.getIdentifier())));

        // Each delete reports one affected row, and the lookup that follows it returns null.
        assertEquals(1, (int) inBackground(() -> BizLocator.getSyncBiz().delete("doc1")));
        assertNull(inBackground(() -> BizLocator.getSyncBiz().findByPath("doc1")));
        assertEquals(1, (int) inBackground(() -> BizLocator.getFileBiz().delete(child.getIdentifier())));
        assertNull(inBackground(() -> BizLocator.getFileBiz().findByPath(child.getIdentifier())));
    }
}
