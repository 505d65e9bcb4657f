/*
 * Tests the search page opened from the file tab's search bar. The started intent is captured and
 * built into a SearchProjectActivity with Robolectric; text is typed into its input while the test
 * waits on the result list. A second test checks that re-creating and then closing the page leaves
 * the reference count of the shared ProjectSearchManager unchanged.
 */
package docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.projects.searchproject.SearchProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import scanner.search.ProjectSearchManager;

/** The file tab's search bar opens the search page, which finds documents by title as the words change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SearchTest {

    @Test
    public void searchBarFindsDocumentsByTitle() throws Exception {
        FileListTest.document("s1", "Tax return 2023", "0", 100);
        FileListTest.document("s2", "Lease", "0", 200);
        Activity list = DocsApp.fileTab();
        DocsApp.tap(list.findViewById(R.id.layout_search_bar));
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept in a
        // one-slot array, because a lambda can only capture effectively final locals.
        DocsApp.until(() -> (next[0] = Shadows.shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(SearchProjectActivity.class.getName(), next[0].getComponent().getClassName());
        // The file tab passes its current folder, "0" for the top level.
        assertEquals("0", next[0].getStringExtra("folderid"));

        // Robolectric does not start the intended activity on its own, so the page is built from
        // the intent here.
        Activity search = Robolectric.buildActivity(SearchProjectActivity.class, next[0]).setup().get();
        DocsApp.idle();
        ((EditText) search.findViewById(R.id.cet_content)).setText("tax");
        DocsApp.until(() -> DocsApp.withText(search.getWindow().getDecorView(), "Tax return 2023") != null);
        assertNotNull(DocsApp.withText(search.getWindow().getDecorView(), "Tax return 2023"));
        // Matching is by title and ignores case: "tax" finds "Tax return 2023" but not "Lease".
        assertNull(DocsApp.withText(search.getWindow().getDecorView(), "Lease"));
        // The count above the results says what was searched for and how many documents hold it.
        assertEquals("Documents containing \"tax\": 1 found",
                ((TextView) search.findViewById(R.id.tv_files_containing_count)).getText().toString());

        // A word that matches nothing shows the empty result; the next one that matches shows its row.
        ((EditText) search.findViewById(R.id.cet_content)).setText("zebra");
        assertTrue(DocsApp.until(() -> search.findViewById(R.id.layout_no_search_results).isShown()));
        ((EditText) search.findViewById(R.id.cet_content)).setText("lease");
        assertTrue(DocsApp.until(() -> {
            View row = DocsApp.withText(search.getWindow().getDecorView(), "Lease");
            // The row must be laid out with a height, since a row that is present but not yet laid
            // out would pass a plain lookup.
            return row != null && row.isShown() && row.getHeight() > 0;
        }));
        assertNull(DocsApp.withText(search.getWindow().getDecorView(), "Tax return 2023"));
    }

    @Test
    public void searchPageTurnedAndClosedGivesBackItsHoldOnTheSearch() throws Exception {
        Activity list = DocsApp.fileTab();
        // The count is read before the search page exists, as the baseline the page must return
        // to.
        int held = ProjectSearchManager.getInstance().getReferenceCount();
        DocsApp.tap(list.findViewById(R.id.layout_search_bar));
        final Intent[] next = new Intent[1];
        DocsApp.until(() -> (next[0] = Shadows.shadowOf(list).getNextStartedActivity()) != null);
        ActivityController<SearchProjectActivity> search =
                Robolectric.buildActivity(SearchProjectActivity.class, next[0]).setup();
        DocsApp.idle();
        // Turning the phone re-creates the page; closing it afterwards leaves the shared search as it was.
        search.recreate();
        DocsApp.idle();
        DocsApp.tap(search.get().findViewById(R.id.tv_cancel));
        assertTrue(DocsApp.until(() -> search.get().isFinishing()));
        // Finishing does not run the rest of the lifecycle, so pause, stop and destroy are driven
        // by hand before the count is compared.
        search.pause().stop().destroy();
        assertEquals(held, ProjectSearchManager.getInstance().getReferenceCount());
    }
}
