/*
 * Checks that choosing a PDF from the toolbox's import list makes a document of rendered page
 * images, which are read back through the pre-edit handler in ProjectEditCache.
 */
package docs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import start.Controls;
import ui.ProjectEditCache;

/** The toolbox's PDF import lists the phone's PDFs and makes a document of the chosen one's pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ImportPdfTest {

    @Test
    public void importPdfToolMakesADocumentOfItsPages() throws Exception {
        DocsApp.pdfInDownloads("minutes.pdf", 2, false);
        Activity main = DocsApp.main();
        DocsApp.tap(Controls.shown(main.findViewById(R.id.navigation_toolbox)));
        DocsApp.click(main, "Import PDF");
        Activity list = DocsApp.importFromPdfList(main, "minutes.pdf");
        DocsApp.next(list, ProjectPreHandlerActivity.class);

        List<Page> pages = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList();
        assertEquals(2, pages.size());
        // Page images are written in the background, so the second page's file is read only once
        // it has bytes.
        DocsApp.until(() -> new File(pages.get(1).getOriginFilePath()).length() > 0);
        // The page is the PDF's, drawn white with its black box (A4 at 2000 pixels high).
        android.graphics.Bitmap page = android.graphics.BitmapFactory.decodeFile(pages.get(1).getOriginFilePath());
        assertEquals(2000, page.getHeight());
        // Or-ing with 0x0F0F0F accepts any channel from 0xF0 up, so the pixel counts as white
        // within rendering error.
        assertEquals(0xFFFFFFFF, page.getPixel(20, 20) | 0x0F0F0F);
        // The point (250, 650) of a 595-by-842 page, with y counted upward, is scaled to the
        // bitmap: at 2000 high, y = 2000 * 192 / 842 = 456. The 0xFFF0F0F0 mask accepts any
        // channel below 0x10.
        assertEquals(0xFF000000, page.getPixel(page.getWidth() * 250 / 595, page.getHeight() * (842 - 650) / 842) & 0xFFF0F0F0);
    }
}
