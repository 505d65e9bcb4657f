/*
 * Checks the share buttons' exports that leave the app as files: ten pages to a chat app as a zip,
 * a folder saved to downloads as a zip, a password-protected folder PDF, and one document's PDF.
 * For a download, savedDownload registers an in-memory stream for the first Downloads row before
 * the share begins. The test then waits until the app broadcasts a media scan of that row, which
 * it does once the file is written. After that it reads the captured bytes and the values of the
 * last insert.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.image3.ProjectDirHelper;
import app.user.UuidUtils;
import debug.ServerTypeHolder;
import standin.StandInServer;
import standin.UserEndpoints;

/**
 * The exports from the file list's share buttons: many pages to a chat app as one zip, a folder saved to the
 * phone's files as one zip, and a PDF saved to the app's folder in the phone's downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExportTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Sheets.forgetEarlierTestsFolders();
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
    }

    @Test
    public void moreThanNinePagesGoToQqAsOneZip() throws Exception {
        // An activity that accepts ACTION_SEND of any image, so the sheet can offer it as a
        // target.
        ComponentName qq = Sheets.installApp(app, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", Intent.ACTION_SEND, "image/*");
        // The label is the text on the tile, which tapTarget matches.
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq).nonLocalizedLabel = "QQ";
        // Ten pages, one more than nine, coloured red, blue, green in turn through i % 3.
        int[] colours = new int[10];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = Sheets.colour(i % 3);
        }
        Sheets.saveDocument(app, "Album", colours);
        MainActivity main = Sheets.openFileList();
        Dialog sheet = Sheets.openShareSheet(main, "Album");
        // The left format; the zip entries checked below are jpg files.
        Sheets.pickFormat(sheet, R.id.left_tv);
        // Earlier starts are cleared so the next started activity can only come from the tile tap.
        Shadows.shadowOf(main).clearNextStartedActivities();
        Sheets.tapTarget(sheet, "QQ");
        Sheets.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 60);

        Intent sent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(qq, sent.getComponent());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is recognised by the last segment of the stream's URI.
        assertTrue(stream.getLastPathSegment().endsWith(".zip"));
        try (InputStream zip = app.getContentResolver().openInputStream(stream)) {
            List<String> pages = entries(zip);
            assertEquals(10, pages.size());
            // Entries are named as the title, a space, the page number and .jpg, so the tenth page
            // gives "Album 10.jpg".
            assertTrue(pages.contains("Album 10.jpg"));
        }
    }

    @Test
    public void folderIsSavedToFilesAsOneZip() throws Exception {
        // The folder is created on a worker thread and awaited with get(), so it exists before the
        // document is saved into it; "0" is passed through as it stands.
        ScannerDirPojo trips = Executors.newSingleThreadExecutor().submit(() -> ProjectDirHelper.createDir(app, "0", "Trips")).get();
        Sheets.saveDocumentIn(app, trips.getIdentifier(), "Lease", Sheets.colour(0), Sheets.colour(1));
        // The stream must be registered before the share writes, or the bytes would not be
        // captured.
        ByteArrayOutputStream saved = savedDownload();
        MainActivity main = Sheets.openFileList();
        Dialog sheet = Sheets.openShareSheet(main, "Trips");
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_file));
        // Row 1 is the first Downloads insert, the same row whose stream savedDownload registered.
        Sheets.waitFor(() -> Sheets.scanned(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1)), 60);

        ContentValues values = lastDownload();
        assertTrue(values.getAsString(MediaStore.Downloads.DISPLAY_NAME).endsWith(".zip"));
        // The file goes into the app's own folder under the phone's downloads.
        assertEquals("Download/Scanner HD", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        List<String> pages = entries(new ByteArrayInputStream(saved.toByteArray()));
        // Entry order is not part of the check, so the names are sorted; entries may carry a
        // folder prefix, hence endsWith.
        Collections.sort(pages);
        assertEquals(2, pages.size());
        assertTrue(pages.get(0), pages.get(0).endsWith("Lease 1.jpg"));
    }

    @Test
    public void folderZipKeepsEveryPageOfADocumentTitledWithAnExtension() throws Exception {
        ScannerDirPojo trips = Executors.newSingleThreadExecutor().submit(() -> ProjectDirHelper.createDir(app, "0", "Trips")).get();
        // A title that already ends in .pdf; both of its pages must still come out as jpg entries.
        Sheets.saveDocumentIn(app, trips.getIdentifier(), "Lease.pdf", Sheets.colour(0), Sheets.colour(1));
        ByteArrayOutputStream saved = savedDownload();
        Dialog sheet = Sheets.openShareSheet(Sheets.openFileList(), "Trips");
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_file));
        Sheets.waitFor(() -> Sheets.scanned(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1)), 60);

        List<String> pages = entries(new ByteArrayInputStream(saved.toByteArray()));
        Collections.sort(pages);
        assertEquals(2, pages.size());
        // After sorting, the second entry is the second page.
        assertTrue(pages.get(1), pages.get(1).endsWith("Lease 2.jpg"));
    }

    @Test
    public void folderPdfWithAPasswordOpensOnlyWithIt() throws Exception {
        // VIP is granted on the server before the app starts, so the app learns of it when it
        // loads.
        UserEndpoints.grantVip(UuidUtils.getUuid(), UserVipInfo.VIP_TYPE_YEAR, 30);
        ScannerDirPojo trips = Executors.newSingleThreadExecutor().submit(() -> ProjectDirHelper.createDir(app, "0", "Trips")).get();
        Sheets.saveDocumentIn(app, trips.getIdentifier(), "Lease", Sheets.colour(0));
        ByteArrayOutputStream saved = savedDownload();
        MainActivity main = Sheets.openFileList();
        // The password switch is checked only once the app reports the user as VIP.
        Sheets.waitFor(VipManager::isUserVip, 30);
        Dialog sheet = Sheets.openShareSheet(main, "Trips");
        // The right format is PDF, the only format with the encrypt switch used here.
        Sheets.pickFormat(sheet, R.id.right_tv);
        Sheets.tap(sheet.findViewById(R.id.switch_encrypt));
        // The password row must be showing before the field is filled, or the text could be set on
        // a hidden row.
        Sheets.waitFor(() -> sheet.findViewById(R.id.ll_pdf_password).isShown(), 30);
        ((EditText) sheet.findViewById(R.id.et_pdf_password)).setText("4711");
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_file));
        Sheets.waitFor(() -> Sheets.scanned(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1)), 60);

        // The folder zip holds the PDF as its first entry.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(saved.toByteArray()))) {
            assertTrue(zip.getNextEntry().getName().endsWith("Lease.pdf"));
            byte[] pdf = zip.readAllBytes();
            try {
                // Opening with no password must throw BadPasswordException; reaching fail means
                // the file was not protected.
                new PdfReader(pdf);
                fail("opens without its password");
            } catch (BadPasswordException expected) {
            }
            // The same bytes open with the user password and hold the single page that was saved.
            assertEquals(1, new PdfReader(pdf, "4711".getBytes()).getNumberOfPages());
        }
    }

    @Test
    public void pdfIsSavedToTheAppsFolder() throws Exception {
        // Saved at the list's root, not in a folder, so the share writes a bare PDF rather than a
        // zip.
        Sheets.saveDocument(app, "Lease", Sheets.colour(0), Sheets.colour(1));
        ByteArrayOutputStream saved = savedDownload();
        MainActivity main = Sheets.openFileList();
        Dialog sheet = Sheets.openShareSheet(main, "Lease");
        Sheets.pickFormat(sheet, R.id.right_tv);
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_file));
        Sheets.waitFor(() -> Sheets.scanned(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1)), 60);

        ContentValues values = lastDownload();
        assertEquals("Lease.pdf", values.getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("application/pdf", values.getAsString(MediaStore.Downloads.MIME_TYPE));
        assertEquals("Download/Scanner HD", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Both saved pages must be in the PDF.
        assertEquals(2, new PdfReader(saved.toByteArray()).getNumberOfPages());
    }

    /** What the app writes to the first file that it adds to the phone's downloads. */
    private ByteArrayOutputStream savedDownload() {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Robolectric's resolver returns this stream to the app when it opens the row for writing,
        // so the bytes stay in memory; it is empty until the app writes.
        Shadows.shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), () -> saved);
        return saved;
    }

    /**
     * Returns the values of the last insert; it throws IndexOutOfBoundsException when nothing was
     * inserted.
     */
    private ContentValues lastDownload() {
        List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> inserts =
                Shadows.shadowOf(app.getContentResolver()).getInsertStatements();
        return inserts.get(inserts.size() - 1).getContentValues();
    }

    /**
     * Returns the names of the file entries in stream order, skipping directory entries; the
     * stream given is closed afterwards.
     */
    private static List<String> entries(InputStream in) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                }
            }
        }
        return names;
    }
}
