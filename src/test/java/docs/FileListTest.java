package docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import account.Screens;
import app.biz.BizLocator;
import app.settings2.AppSettings;

/** J11: the main screen's file tab with its folders, new folder, sort modes, rename and delete of a document. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class FileListTest {

    static ScannerDocumentPojo document(String id, String title, String folderId, long time) throws Exception {
        final ScannerDocumentPojo doc = new ScannerDocumentPojo();
        doc.setIdentifier(id);
        doc.setTitle(title);
        doc.setFolderIdStr(folderId);
        doc.setCreateTime(time);
        doc.setUpdateTime(time);
        DocsApp.inBackground(() -> {
            BizLocator.getSyncBiz().insert(doc);
            return null;
        });
        return doc;
    }

    private static int newFolders() throws Exception {
        List<ScannerDirPojo> folders = DocsApp.inBackground(() -> BizLocator.getFileBiz().findChildren("0"));
        int count = 0;
        for (int i = 0; folders != null && i < folders.size(); i++) {
            count += "New folder".equals(folders.get(i).getTitle()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void listShowsDocumentsAndMakesFoldersSortsRenamesAndDeletes() throws Exception {
        document("d1", "Invoice", "0", 100);
        document("d2", "Contract", "0", 200);
        Activity list = DocsApp.fileTab();
        assertNotNull(DocsApp.row(list, "Invoice"));
        assertNotNull(DocsApp.row(list, "Contract"));
        for (int control : new int[]{R.id.layout_search_bar, R.id.rl_new_folder, R.id.rl_multi_select, R.id.rl_file_sort, R.id.rl_cloud, R.id.rl_setting}) {
            Screens.assertShown(list.findViewById(control));
        }

        DocsApp.tap(list.findViewById(R.id.rl_new_folder));
        // The database outlives a test in this process, so only the folders named as the new one count.
        assertTrue(DocsApp.until(() -> newFolders() == 1));
        assertNotNull(DocsApp.row(list, "New folder"));

        DocsApp.tap(list.findViewById(R.id.rl_file_sort));
        DocsApp.click(list, "Name A to Z");
        assertEquals(2, AppSettings.getFileOrderType());

        DocsApp.tap(DocsApp.row(list, "Invoice").findViewById(R.id.ll_menu_rename));
        DocsApp.until(() -> ShadowDialog.getLatestDialog() != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.iv_content)).setText("Invoice March");
        DocsApp.click(list, "Save");
        DocsApp.until(() -> DocsApp.row(list, "Invoice March") != null);
        assertEquals("Invoice March", DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath("d1")).getTitle());
        assertNotNull(DocsApp.row(list, "Invoice March"));

        DocsApp.tap(DocsApp.row(list, "Contract").findViewById(R.id.ll_menu_delete));
        DocsApp.click(list, "Done");
        DocsApp.until(() -> DocsApp.row(list, "Contract") == null);
        assertNull(DocsApp.row(list, "Contract"));
        assertEquals(2, DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath("d2")).getDeleteFlag());
    }
}
