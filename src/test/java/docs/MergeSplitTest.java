package docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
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
import app.image3.ProjectDocHandler;
import start.Controls;

/** J13 and J14: the home tab's merge and split tools make a new document of the chosen documents or pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class MergeSplitTest {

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
        for (ScannerDocumentPojo doc : DocsApp.inBackground(() -> BizLocator.getSyncBiz().findAll())) {
            if (!known.contains(doc.getIdentifier())) {
                pages.add(DocsApp.inBackground(() -> ProjectDocHandler.getProjectDocDetail(RuntimeEnvironment.getApplication(),
                        doc.getIdentifier())).getPageList().size());
            }
        }
        return pages;
    }

    /** Taps a row as a user taps it (in multi-select, checks it). */
    static void tapRow(Activity list, String title) {
        DocsApp.tapFound(() -> DocsApp.row(list, title).findViewById(R.id.content_layout));
    }

    @Test
    public void mergeToolJoinsTwoDocuments() throws Exception {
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
        assertTrue(DocsApp.until(() -> DocsApp.withText(merge.getWindow().getDecorView(), "2 selected") != null));
        DocsApp.tap(merge.findViewById(R.id.btn_merge));
        DocsApp.click(merge, "Merge and delete the originals");
        DocsApp.until(() -> Shadows.shadowOf(merge).peekNextStartedActivity() != null);
        assertEquals(CompleteActivity.class.getName(), Shadows.shadowOf(merge).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of(3), newDocumentsPages(before));
        // Deleting the originals keeps none: both go to the recycle bin.
        assertEquals(2, DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(first)).getDeleteFlag());
        assertEquals(2, DocsApp.inBackground(() -> BizLocator.getSyncBiz().findByPath(second)).getDeleteFlag());
    }

    @Test
    public void splitToolMakesADocumentOfTheChosenPages() throws Exception {
        String report = DocsApp.saved("Report", 0xFFFFFFFF, 0xFFEEEEEE, 0xFFDDDDDD).getIdentifier();
        List<String> before = documents();
        Activity main = DocsApp.main();
        DocsApp.tap(main.findViewById(R.id.tool_split_file));
        Activity split = DocsApp.next(main, SplitProjectActivity.class);
        DocsApp.until(() -> DocsApp.row(split, "Report") != null);
        tapRow(split, "Report");
        Activity pages = DocsApp.next(split, SplitSelectPageActivity.class);
        DocsApp.tap(Controls.shown(pages.findViewById(R.id.tv_select_all)));
        DocsApp.tap(Controls.shown(pages.findViewById(R.id.ll_share)));
        DocsApp.until(() -> Shadows.shadowOf(pages).peekNextStartedActivity() != null);
        assertEquals(CompleteActivity.class.getName(), Shadows.shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of(3), newDocumentsPages(before));
        assertEquals(3, DocsApp.inBackground(() -> ProjectDocHandler.getProjectDocDetail(RuntimeEnvironment.getApplication(), report)).getPageList().size());
    }
}
