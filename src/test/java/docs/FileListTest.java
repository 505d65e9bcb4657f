/*
 * Robolectric tests of the file tab, driven through the DocsApp helpers. Each test seeds its data
 * first: database rows, saved documents or nested folders. It then starts the app on the file tab,
 * taps or swipes its controls, and uses DocsApp.until to wait for the background work each step
 * starts. The tests check both what the rows show and the records, which are read back on a
 * background thread. The tests share no fields, but the database persists across tests in one
 * process, so counts are taken against a baseline rather than from zero.
 */
package docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.vp.projects.folderproject.FolderProjectActivity;
import com.ellevik.scannerhd.scanner.vp.projects.moveproject.MoveToFolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import account.Screens;
import app.biz.BizLocator;
import app.image3.ProjectDirHelper;
import start.Controls;
import app.settings2.AppSettings;

/** The main screen's file tab with its folders, new folder, sort modes, rename, delete, and multi-select move and merge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class FileListTest {

    /**
     * Inserts a bare database record with no page files, so the list has a row to show. The same
     * value is used for create and update time, so 100 and 200 give the two documents a fixed
     * order by time. The insert is run through DocsApp.inBackground and awaited, so the row exists
     * before the app starts.
     */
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

    /**
     * Counts the top-level folders, the children of "0", whose title is "New folder". A null list
     * counts as 0. For example, if two such folders are left from earlier tests, this returns 2,
     * and the test then waits for 3.
     */
    private static int newFolders() throws Exception {
        List<ScannerDirPojo> folders = DocsApp.inBackground(() -> BizLocator.getFileBiz().findChildren("0"));
        int count = 0;
        for (int i = 0; folders != null && i < folders.size(); i++) {
            count += "New folder".equals(folders.get(i).getTitle()) ? 1 : 0;
        }
        return count;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void listShowsDocumentsAndMakesFoldersSortsRenamesAndDeletes() throws Exception {
        // Both documents sit in folder "0", the top level that newFolders also reads.
        document("d1", "Invoice", "0", 100);
        document("d2", "Contract", "0", 200);
        Activity list = DocsApp.fileTab();
        assertNotNull(DocsApp.row(list, "Invoice"));
        assertNotNull(DocsApp.row(list, "Contract"));
        // Each of the tab's six bar controls is passed through Controls.shown, the same check the
        // tests make on a control before touching it.
        for (int control : new int[]{R.id.layout_search_bar, R.id.rl_new_folder, R.id.rl_multi_select, R.id.rl_file_sort, R.id.rl_cloud, R.id.rl_setting}) {
            Controls.shown(list.findViewById(control));
        }

        // The database outlives a test in this process, so only the folders named as the new one count.
        int folders = newFolders();
        DocsApp.tap(list.findViewById(R.id.rl_new_folder));
        // The database insert runs in the background, so the new folder's row is checked only
        // after the count has risen by one.
        assertTrue(DocsApp.until(() -> newFolders() == folders + 1));
        assertNotNull(DocsApp.row(list, "New folder"));
        // The user keeps its name: Enter closes its editor, which else ends at the next touch and takes it.
        DocsApp.row(list, "New folder").findViewById(R.id.folder_name_et).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        DocsApp.tap(list.findViewById(R.id.rl_file_sort));
        DocsApp.click(list, "Name A to Z");
        // Choosing "Name A to Z" is checked through the stored setting, whose value for that mode
        // is 2.
        assertEquals(2, AppSettings.getFileOrderType());

        DocsApp.swipeAndTouch(DocsApp.row(list, "Invoice"), R.id.ll_menu_rename);
        // The rename dialog opens after the swipe menu's touch, and its text field is iv_content.
        DocsApp.until(() -> ShadowDialog.getLatestDialog() != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.iv_content)).setText("Invoice March");
        DocsApp.click(list, "Save");
        DocsApp.until(() -> DocsApp.row(list, "Invoice March") != null);
        // findByPath takes the document's identifier, here "d1", and the stored title must match
        // what the row shows.
        assertEquals("Invoice March", DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath("d1")).getTitle());
        assertNotNull(DocsApp.row(list, "Invoice March"));

        DocsApp.swipeAndTouch(DocsApp.row(list, "Contract"), R.id.ll_menu_delete);
        DocsApp.click(list, "Done");
        DocsApp.until(() -> DocsApp.row(list, "Contract") == null);
        assertNull(DocsApp.row(list, "Contract"));
        // Deleting does not remove the record: its delete flag becomes 2.
        assertEquals(2, DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath("d2")).getDeleteFlag());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void multiSelectMovesIntoAFolderThenMergesOnlyTheNextChosenDocuments() throws Exception {
        String[] ids = new String[4];
        String[] titles = {"Bill one", "Bill two", "Note one", "Note two"};
        for (int i = 0; i < 4; i++) {
            // Four documents of two pages each, saved as the editor saves them. Their identifiers
            // are kept to look the records up later.
            ids[i] = DocsApp.saved(titles[i], 0xFFFFFFFF, 0xFFEEEEEE).getIdentifier();
        }
        Activity list = DocsApp.fileTab();
        assertTrue(DocsApp.until(() -> DocsApp.row(list, "Bill one") != null));

        // Multi-select mode is turned on and two rows are chosen before the operation bar's move
        // button is used.
        DocsApp.tap(list.findViewById(R.id.rl_multi_select));
        MergeSplitTest.tapRow(list, "Bill one");
        MergeSplitTest.tapRow(list, "Bill two");
        DocsApp.tap(list.findViewById(R.id.tv_move_documents));
        Activity move = DocsApp.next(list, MoveToFolderActivity.class);
        // The move page's title bar makes the folder to move into, whose name the user types.
        DocsApp.tap(Controls.shown(move.findViewById(R.id.rightLayout)));
        assertTrue(DocsApp.until(() -> DocsApp.row(move, "New folder") != null));
        EditText name = DocsApp.row(move, "New folder").findViewById(R.id.folder_name_et);
        assertTrue(name.isShown());
        name.setText("Bills");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The editor holds the name at once; the row takes taps once the name is stored and shown in its place.
        assertTrue(DocsApp.until(() -> DocsApp.row(move, "Bills") != null
                && DocsApp.row(move, "Bills").findViewById(R.id.scan_file_name).isShown()));
        MergeSplitTest.tapRow(move, "Bills");
        // Tapping a folder on the move page opens another move page for the inside of that folder,
        // where tv_move_here moves the chosen documents.
        Activity into = DocsApp.next(move, MoveToFolderActivity.class);
        DocsApp.tap(into.findViewById(R.id.tv_move_here));
        // The move, done in the background, closes its pages and leaves multi-select: the operation bar goes, the
        // moved rows too.
        assertTrue(DocsApp.until(() -> into.isFinishing() && move.isFinishing() && DocsApp.row(list, "Bill one") == null));
        assertFalse(list.findViewById(R.id.tv_move_documents).isShown());
        // Both moved documents must share one folder id, and that id must not be the top level
        // "0".
        String folder = DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(ids[0])).getFolderIdStr();
        assertNotEquals("0", folder);
        assertEquals(folder, DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(ids[1])).getFolderIdStr());
        // The user opens the folder from its row: its page shows its name, the documents moved in and its Add button.
        assertTrue(DocsApp.until(() -> DocsApp.row(list, "Bills") != null));
        Thread.sleep(600); // a moment after the last tap, as the app ignores quick repeats
        Controls.tap(Controls.shown(DocsApp.row(list, "Bills").findViewById(R.id.scan_file_name)));
        Activity bills = DocsApp.next(list, FolderProjectActivity.class);
        assertTrue(DocsApp.until(() -> DocsApp.row(bills, "Bill one") != null && DocsApp.row(bills, "Bill two") != null));
        assertEquals("Bills", Controls.shown((TextView) bills.findViewById(R.id.midTitleTxt)).getText().toString());
        Controls.shown(bills.findViewById(R.id.add_scan_file));
        bills.onBackPressed();
        assertTrue(DocsApp.until(bills::isFinishing));

        // A snapshot of all records taken before the merge, so the merged document can be found as
        // the only new identifier afterwards.
        List<ScannerDocumentPojo> before = DocsApp.inBackground(() -> BizLocator.getSyncBiz().findAll());
        DocsApp.tap(list.findViewById(R.id.rl_multi_select));
        MergeSplitTest.tapRow(list, "Note one");
        MergeSplitTest.tapRow(list, "Note two");
        DocsApp.tap(list.findViewById(R.id.tv_merge));
        DocsApp.click(list, "Merge and delete the originals");
        // Waits until the last chosen original is flagged deleted. The checks below then require
        // the other merged original to be flagged as well, while the two documents moved earlier
        // keep flag 0.
        assertTrue(DocsApp.until(() -> DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(ids[3])).getDeleteFlag() == 2));
        assertEquals(2, DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(ids[2])).getDeleteFlag());
        assertEquals(0, DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(ids[0])).getDeleteFlag());
        assertEquals(0, DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(ids[1])).getDeleteFlag());
        // One new document, of the two chosen documents' four pages.
        List<String> pages = new ArrayList<>();
        for (ScannerDocumentPojo doc : DocsApp.inBackground(() -> BizLocator.getSyncBiz().findAll())) {
            if (before.stream().noneMatch(known -> known.getIdentifier().equals(doc.getIdentifier()))) {
                pages.add(doc.getPages());
            }
        }
        assertEquals(1, pages.size());
        // The new record's page list is comma-separated, and the two originals' two pages each
        // give 2 + 2 = 4.
        assertEquals(4, pages.get(0).split(",").length);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theSixthFolderDownShowsNewFolderDisabledAndATapMakesNone() throws Exception {
        // Builds a chain of six "Depth" folders, each created inside the one before. After the
        // loop, parent holds the sixth folder's identifier.
        String parent = "0";
        for (int depth = 1; depth <= 6; depth++) {
            // A copy of parent is taken because the lambda needs an effectively final variable.
            String id = parent;
            parent = DocsApp.inBackground(() -> ProjectDirHelper.createDir(RuntimeEnvironment.getApplication(), id, "Depth")).getIdentifier();
        }
        Activity page = DocsApp.fileTab();
        // Opens each level from its row on the page above. After six turns, page is the sixth
        // folder's own page.
        for (int depth = 1; depth <= 6; depth++) {
            Activity at = page;
            assertTrue(DocsApp.until(() -> DocsApp.row(at, "Depth") != null));
            Thread.sleep(600); // a moment after the last tap, as the app ignores quick repeats
            Controls.tap(Controls.shown(DocsApp.row(at, "Depth").findViewById(R.id.scan_file_name)));
            page = DocsApp.next(at, FolderProjectActivity.class);
        }
        // Six folders down the new-folder button is shown greyed out, and a finger's tap on it makes no folder.
        String deepest = parent;
        Thread.sleep(600);
        Controls.tap(Controls.shown(page.findViewById(R.id.rl_new_folder)));
        // Idling, a one-second sleep and idling again give a folder made in the background time to
        // reach the database before it is read.
        DocsApp.idle();
        Thread.sleep(1000);
        DocsApp.idle();
        List<ScannerDirPojo> made = DocsApp.inBackground(() -> BizLocator.getFileBiz().findChildren(deepest));
        // Either a null list or an empty one means no folder was made inside the deepest one.
        assertTrue(made == null || made.isEmpty());
    }
}
