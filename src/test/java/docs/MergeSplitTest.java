/*
 * Robolectric tests of the merge and split tools. Documents are saved or filed first and their
 * identifiers are snapshotted; the tool's screens are then walked as a user would walk them. The
 * documents a tool made are found by subtracting the snapshot from the store's full list. Their
 * page counts and page colours are read back through ProjectDocHandler, and the originals are
 * checked for their delete flag, page count or folder.
 */
package docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;
import com.ellevik.scannerhd.scanner.vp.projects.mergeproject.MergeProjectActivity;
import com.ellevik.scannerhd.scanner.vp.projects.splitproject.selectpage.SplitSelectPageActivity;
import com.ellevik.scannerhd.scanner.vp.projects.splitproject.selectproj.SplitProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.biz.BizLocator;
import app.image3.ProjectDirHelper;
import app.image3.ProjectDocHandler;
import start.Controls;

/** The home tab's merge and split tools make a new document of the chosen documents or pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MergeSplitTest {

    /**
     * Returns the identifiers of every stored document, read off the main thread; it is called
     * before a tool runs, so newDocuments can tell what the tool made.
     */
    private static List<String> documents() throws Exception {
        List<String> ids = new ArrayList<>();
        for (ScannerDocumentPojo doc : DocsApp.inBackground(() -> BizLocator.getSyncBiz().findAll())) {
            ids.add(doc.getIdentifier());
        }
        return ids;
    }

    /** The pages of each document not in the given list, counted from its files. */
    private static List<Integer> newDocumentsPages(List<String> known) throws Exception {
        List<Integer> pages = new ArrayList<>();
        // Each new document's page count comes from loading its detail, not from the stored
        // record; after merging a one-page and a two-page document the result is [3].
        for (ScannerDocumentPojo doc : newDocuments(known)) {
            pages.add(DocsApp.inBackground(() -> ProjectDocHandler.getProjectDocDetail(RuntimeEnvironment.getApplication(),
                    doc.getIdentifier())).getPageList().size());
        }
        return pages;
    }

    /** Taps a row as a user taps it (in multi-select, checks it). */
    static void tapRow(Activity list, String title) {
        // The row is found inside the supplier, so the lookup happens when DocsApp.tapFound calls
        // it rather than here; the tap goes to the row's content layout.
        DocsApp.tapFound(() -> DocsApp.row(list, title).findViewById(R.id.content_layout));
    }

    @Test
    public void mergeToolJoinsTwoDocuments() throws Exception {
        // One page plus two pages, so the merged document must hold three.
        String first = DocsApp.saved("Chapter one", 0xFFFFFFFF).getIdentifier();
        String second = DocsApp.saved("Chapter two", 0xFFEEEEEE, 0xFFDDDDDD).getIdentifier();
        List<String> before = documents();
        Activity main = DocsApp.main();
        DocsApp.tap(main.findViewById(R.id.tool_merge_doc));
        Activity merge = DocsApp.next(main, MergeProjectActivity.class);
        DocsApp.until(() -> DocsApp.row(merge, "Chapter two") != null);
        // The page opens with every document checked: the user unchecks them all, then picks two.
        DocsApp.click(merge, "Unselect all");
        tapRow(merge, "Chapter one");
        tapRow(merge, "Chapter two");
        // The selection count text confirms both taps registered before the merge.
        assertTrue(DocsApp.until(() -> DocsApp.withText(merge.getWindow().getDecorView(), "2 selected") != null));
        DocsApp.tap(merge.findViewById(R.id.btn_merge));
        // This option also removes the two source documents.
        DocsApp.click(merge, "Merge and delete the originals");
        DocsApp.until(() -> Shadows.shadowOf(merge).peekNextStartedActivity() != null);
        assertEquals(CompleteActivity.class.getName(), Shadows.shadowOf(merge).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of(3), newDocumentsPages(before));
        // Deleting the originals keeps none: both go to the recycle bin.
        assertEquals(2, DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(first)).getDeleteFlag());
        assertEquals(2, DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(second)).getDeleteFlag());
    }

    /** The home tab's split tool, opened at the given folder of its list, where the user opens the named document. */
    private static Activity splitPicker(String folder, String document) throws Exception {
        Activity main = DocsApp.main();
        DocsApp.tap(main.findViewById(R.id.tool_split_file));
        Activity split = DocsApp.next(main, SplitProjectActivity.class);
        // A null folder means the document sits at the split list's top level; otherwise the
        // folder row is tapped and the list inside it opens as a second SplitProjectActivity.
        if (folder != null) {
            DocsApp.until(() -> DocsApp.row(split, folder) != null);
            tapRow(split, folder);
        }
        Activity list = folder == null ? split : DocsApp.next(split, SplitProjectActivity.class);
        DocsApp.until(() -> DocsApp.row(list, document) != null);
        tapRow(list, document);
        return DocsApp.next(list, SplitSelectPageActivity.class);
    }

    /** Saves the pages chosen in the picker; the complete page opens. */
    private static void savePicked(Activity pages) throws Exception {
        // The save control is this screen's ll_share view, and it must be shown before it is
        // tapped.
        DocsApp.tap(Controls.shown(pages.findViewById(R.id.ll_share)));
        DocsApp.until(() -> Shadows.shadowOf(pages).peekNextStartedActivity() != null);
        assertEquals(CompleteActivity.class.getName(), Shadows.shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
    }

    /** The documents not in the given list. */
    private static List<ScannerDocumentPojo> newDocuments(List<String> known) throws Exception {
        List<ScannerDocumentPojo> found = new ArrayList<>();
        for (ScannerDocumentPojo doc : DocsApp.inBackground(() -> BizLocator.getSyncBiz().findAll())) {
            // A document counts as new only if its identifier was absent from the snapshot, so the
            // tool's output is found without knowing its name.
            if (!known.contains(doc.getIdentifier())) {
                found.add(doc);
            }
        }
        return found;
    }

    @Test
    public void splitToolMakesADocumentOfTheChosenPagesListedBesideTheOriginal() throws Exception {
        // Three pages, red, blue and green, so picking the first and third makes a red-then-green
        // document.
        String report = DocsApp.saved("Report", 0xFFFF0000, 0xFF0000FF, 0xFF00FF00).getIdentifier();
        List<String> before = documents();
        Activity pages = splitPicker(null, "Report");
        RecyclerView grid = pages.findViewById(R.id.rv_project_handle_img);
        // Adapter positions 0 and 2 are the first and third pages; each one's check box is tapped.
        for (int page : new int[]{0, 2}) {
            DocsApp.tap(Controls.shown(grid.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.iv_check)));
        }
        savePicked(pages);
        List<ScannerDocumentPojo> made = newDocuments(before);
        assertEquals(1, made.size());
        // The new document holds the first and third pages, red then green (read back within JPEG's error).
        List<Page> split = DocsApp.inBackground(() -> ProjectDocHandler.getProjectDocDetail(RuntimeEnvironment.getApplication(),
                made.get(0).getIdentifier())).getPageList();
        assertEquals(2, split.size());
        // Or-ing with 0x3F3F3F gives 0xFF in a channel only if it was at least 0xC0, and 0x3F only
        // if it was at most 0x3F, so the first page must read high red and low green and blue.
        assertEquals(0xFFFF3F3F, BitmapFactory.decodeFile(split.get(0).getResultFilePath()).getPixel(150, 200) | 0x3F3F3F);
        assertEquals(0xFF3FFF3F, BitmapFactory.decodeFile(split.get(1).getResultFilePath()).getPixel(150, 200) | 0x3F3F3F);
        // Splitting copies pages out: the original still has all three.
        assertEquals(3, DocsApp.inBackground(() -> ProjectDocHandler.getProjectDocDetail(RuntimeEnvironment.getApplication(), report)).getPageList().size());
        // Filed beside the original, at the file tab's top level, which lists it.
        assertEquals("0", made.get(0).getFolderIdStr());
        Activity files = DocsApp.fileTab();
        assertTrue(DocsApp.until(() -> DocsApp.row(files, made.get(0).getTitle()) != null && DocsApp.row(files, "Report") != null));
    }

    @Test
    public void splitOfADocumentInAFolderFilesTheNewDocumentInThatFolder() throws Exception {
        // A folder named Minutes is made at the top level, and the document is moved into it by
        // updating its record.
        ScannerDirPojo folder = DocsApp.inBackground(() -> ProjectDirHelper.createDir(RuntimeEnvironment.getApplication(), "0", "Minutes"));
        ProjectDocDetail minutes = DocsApp.saved("March meeting", 0xFFFFFFFF, 0xFFEEEEEE);
        minutes.setFolderIdStr(folder.getIdentifier());
        DocsApp.inBackground(() -> {
            BizLocator.getSyncBiz().update(minutes);
            return null;
        });
        List<String> before = documents();
        Activity pages = splitPicker("Minutes", "March meeting");
        // Select all picks both pages.
        DocsApp.tap(Controls.shown(pages.findViewById(R.id.tv_select_all)));
        savePicked(pages);
        List<ScannerDocumentPojo> made = newDocuments(before);
        assertEquals(1, made.size());
        // The new document takes the original's folder identifier, not the top level.
        assertEquals(folder.getIdentifier(), made.get(0).getFolderIdStr());
    }
}
