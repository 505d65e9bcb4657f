package docs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Environment;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;
import com.ellevik.scannerhd.scanner.vp.pdf.pdflist.PdfListActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;

import ui.ProjectEditCache;

/** J15: the toolbox's PDF import lists the phone's PDFs and makes a document of the chosen one's pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ImportPdfTest {

    @Test
    public void importPdfToolMakesADocumentOfItsPages() throws Exception {
        // The user gave the app access to all files, which the list needs from Android 11.
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "minutes.pdf");
        pdf.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.addRect(100, 600, 300, 100);
                    content.fill();
                }
            }
            document.save(pdf);
        }
        Activity main = DocsApp.main();
        DocsApp.tap(main.findViewById(R.id.navigation_toolbox));
        DocsApp.click(main, "Import PDF");
        Activity list = DocsApp.next(main, PdfListActivity.class);
        DocsApp.click(list, "minutes.pdf");
        DocsApp.tap(list.findViewById(R.id.btn_import));
        DocsApp.next(list, ProjectPreHandlerActivity.class);

        List<Page> pages = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList();
        assertEquals(2, pages.size());
        DocsApp.until(() -> new File(pages.get(1).getOriginFilePath()).length() > 0);
        // The page is the PDF's, drawn white with its black box (A4 at 2000 pixels high).
        android.graphics.Bitmap page = android.graphics.BitmapFactory.decodeFile(pages.get(1).getOriginFilePath());
        assertEquals(2000, page.getHeight());
        assertEquals(0xFFFFFFFF, page.getPixel(20, 20) | 0x0F0F0F);
        assertEquals(0xFF000000, page.getPixel(page.getWidth() * 250 / 595, page.getHeight() * (842 - 650) / 842) & 0xFFF0F0F0);
    }
}
