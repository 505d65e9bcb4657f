package docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ui.ProjectEditCache;

/** J10: the home tab lists the recent documents and opens one in the editor. */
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
}
