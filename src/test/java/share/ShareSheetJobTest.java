package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.ellevik.scannerhd.scanner.R;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import debug.ServerTypeHolder;
import standin.StandInServer;

/**
 * J27, the share sheet of a document in the file list: the format row, the PDF built
 * from the pages, and the target that gets the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
        Sheets.installApp(app, "com.google.android.gm", "com.google.android.gm.ComposeActivityGmail", Intent.ACTION_SEND_MULTIPLE, "*/*");
        Sheets.installApp(app, "android", "com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER, null);
    }

    @Test
    public void pdfOfTheDocumentGoesToEmail() throws Exception {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog sheet = Sheets.openShareSheet(main, Sheets.saveDocument(app, "Lease", Sheets.colour(0), Sheets.colour(1)).getIdentifier());
        sheet.findViewById(R.id.right_tv).performClick();
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_email));
        Sheets.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 30);

        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getPackage());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertTrue(files.get(0).getPath().endsWith("Lease.pdf"));
        PdfReader pdf = new PdfReader(Sheets.shared(app, "Lease.pdf").getAbsolutePath());
        assertEquals(2, pdf.getNumberOfPages());
        assertFalse(pdf.isEncrypted());
    }
}
