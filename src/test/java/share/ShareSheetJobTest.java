/*
 * Drives the share sheet's format row and its targets. It covers a PDF sent to an email app
 * through a chooser, one jpg per page saved to the album, and edited OCR text sent as a TXT file.
 * It also covers the Word tile, the PDF password that requires VIP, and the More tile that loads
 * further apps. Most tests save a document, open its sheet from the file list, pick a format, and
 * tap a target. They then wait for the host to record a started activity, and check the intent or
 * the file copied into the app's share folder.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrActivity;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.core.vp.velrerix.VelreRixActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.user.UuidUtils;
import pagetools.PageTools;
import debug.ServerTypeHolder;
import standin.StandInServer;
import standin.UserEndpoints;
import start.Controls;

/**
 * The share sheet from the share button of a document in the file list tab, and from the OCR page: the format
 * row, the PDF built from the pages, and the target that gets the file.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetJobTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Sheets.forgetEarlierTestsFolders();
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
        // An email app that takes SEND_MULTIPLE of any type, and the system chooser, so the email
        // target has something to resolve to.
        Sheets.installApp(app, "com.google.android.gm", "com.google.android.gm.ComposeActivityGmail", Intent.ACTION_SEND_MULTIPLE, "*/*");
        Sheets.installApp(app, "android", "com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER, null);
    }

    @Test
    public void pdfOfTheDocumentGoesToEmail() throws Exception {
        Sheets.saveDocument(app, "Lease", Sheets.colour(0), Sheets.colour(1));
        MainActivity main = Sheets.openFileList();
        Dialog sheet = Sheets.openShareSheet(main, "Lease");
        Sheets.pickFormat(sheet, R.id.right_tv);
        // Cleared so the peek below sees only the activity that the email tile starts.
        Shadows.shadowOf(main).clearNextStartedActivities();
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_email));
        Sheets.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 30);

        // The started intent is a chooser that wraps the mail intent as EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.google.android.gm", mail.getPackage());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertTrue(files.get(0).getPath().endsWith("Lease.pdf"));
        // Sheets.shared finds the copy by name under the share folder; the switch was never
        // touched, so the file must not be encrypted.
        PdfReader pdf = new PdfReader(Sheets.shared(app, "Lease.pdf").getAbsolutePath());
        assertEquals(2, pdf.getNumberOfPages());
        assertFalse(pdf.isEncrypted());
    }

    @Test
    public void imagesOfEachPageGoToTheAlbum() throws Exception {
        Sheets.saveDocument(app, "Receipt", Sheets.colour(0), Sheets.colour(1));
        Dialog sheet = Sheets.openShareSheet(Sheets.openFileList(), "Receipt");
        // Two rows get a stream each, in the order their ids are assigned, one for each page.
        ByteArrayOutputStream[] saved = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        for (int i = 0; i < 2; i++) {
            ByteArrayOutputStream out = saved[i];
            Shadows.shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), () -> out);
        }
        Sheets.pickFormat(sheet, R.id.left_tv);
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_ablum));
        // Row 2 is the last page, so its scan broadcast means both files are written.
        Sheets.waitFor(() -> Sheets.scanned(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2)), 30);

        List<String> names = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : Shadows.shadowOf(app.getContentResolver()).getInsertStatements()) {
            ContentValues values = insert.getContentValues();
            names.add(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) + " " + values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        }
        // The inserts come in page order, each named by the title and page number as a jpeg.
        assertEquals(Arrays.asList("Receipt 1.jpg image/jpeg", "Receipt 2.jpg image/jpeg"), names);
        for (ByteArrayOutputStream image : saved) {
            Bitmap page = BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size());
            // The saved pages are 600 pixels wide, so the album copies are not scaled.
            assertEquals(600, page.getWidth());
        }
    }

    /** The OCR page's share button, on a page imported from the album into the page editor, sends the text as edited. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recognizedTextGoesAsATextFile() throws Exception {
        // A white 800 by 200 page with the text drawn in Paint's default black; NATIVE graphics
        // mode makes the drawing produce real pixels for recognition.
        Bitmap page = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setTextSize(48);
        canvas.drawText("Invoice 42", 50, 100, ink);
        // PageTools.editor opens the page editor on this bitmap.
        Activity editor = PageTools.editor(page);
        Sheets.tap(Controls.shown(editor.findViewById(R.id.menu_ocr_txt)));
        CommonOcrActivity ocr = Sheets.started(editor, CommonOcrActivity.class).get();
        // The wait checks only that the recognised text contains "42", not the whole line.
        Sheets.waitFor(() -> ocr.findViewById(R.id.id_et_ocr_scan_result) != null
                && ((EditText) ocr.findViewById(R.id.id_et_ocr_scan_result)).getText().toString().contains("42"), 60);
        ((EditText) ocr.findViewById(R.id.id_et_ocr_scan_result)).setText("Invoice 42\nTotal 17.50");
        Sheets.tap(ocr.findViewById(R.id.id_ll_ocr_result_file));
        Dialog sheet = Sheets.sheet();
        // On the OCR page the left format is labelled TXT.
        assertEquals("TXT", ((TextView) sheet.findViewById(R.id.left_tv)).getText().toString());
        Sheets.pickFormat(sheet, R.id.left_tv);
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_email));
        Sheets.waitFor(() -> Shadows.shadowOf(ocr).peekNextStartedActivity() != null, 30);

        Intent mail = Shadows.shadowOf(ocr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        // The file is found by the last segment of its URI; trimming ignores whitespace around the
        // text.
        assertEquals("Invoice 42\nTotal 17.50", new String(Files.readAllBytes(Sheets.shared(app, files.get(0).getLastPathSegment()).toPath()), "UTF-8").trim());
    }

    @Test
    public void wordOpensConversionWhileTheDocumentHasNoWordFile() throws Exception {
        Sheets.saveDocument(app, "Memo", Sheets.colour(0));
        MainActivity main = Sheets.openFileList();
        Dialog sheet = Sheets.openShareSheet(main, "Memo");
        Shadows.shadowOf(main).clearNextStartedActivities();
        // The document has no Word file yet, so tapping the Word tile starts CommonOcrActivity
        // instead of selecting Word.
        Sheets.tap(sheet.findViewById(R.id.tv_word));
        Sheets.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 30);
        assertEquals(CommonOcrActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The Word format stays unselected after the conversion page opens.
        assertFalse(sheet.findViewById(R.id.tv_word).isSelected());
    }

    @Test
    public void pdfPasswordOpensThePurchasePageForANonVipUser() throws Exception {
        Sheets.saveDocument(app, "Contract", Sheets.colour(1));
        MainActivity host = Sheets.openFileList();
        Dialog sheet = Sheets.openShareSheet(host, "Contract");
        Sheets.pickFormat(sheet, R.id.right_tv);
        Shadows.shadowOf(host).clearNextStartedActivities();
        // The user is not VIP, so the switch starts VelreRixActivity.
        Sheets.tap(sheet.findViewById(R.id.switch_encrypt));
        Sheets.waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null, 30);

        assertEquals(VelreRixActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The switch falls back to off and the password row stays hidden, so no password can be
        // typed.
        assertFalse(((Switch) sheet.findViewById(R.id.switch_encrypt)).isChecked());
        assertFalse(sheet.findViewById(R.id.ll_pdf_password).isShown());
    }

    @Test
    public void pdfWithAPasswordOpensOnlyWithIt() throws Exception {
        // The user bought VIP on the website before starting the app.
        UserEndpoints.grantVip(UuidUtils.getUuid(), UserVipInfo.VIP_TYPE_YEAR, 30);
        Sheets.saveDocument(app, "Contract", Sheets.colour(1));
        MainActivity host = Sheets.openFileList();
        // The sheet is opened only after the app reports VIP, so the switch opens the password
        // row.
        Sheets.waitFor(VipManager::isUserVip, 30);
        Dialog sheet = Sheets.openShareSheet(host, "Contract");
        Sheets.pickFormat(sheet, R.id.right_tv);
        Sheets.tap(sheet.findViewById(R.id.switch_encrypt));
        Sheets.waitFor(() -> sheet.findViewById(R.id.ll_pdf_password).isShown(), 30);
        ((EditText) sheet.findViewById(R.id.et_pdf_password)).setText("4711");
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_email));
        Sheets.waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null, 30);

        // The PDF copy handed to the email app must refuse to open without the password, then open
        // with 4711.
        File pdf = Sheets.shared(app, "Contract.pdf");
        try {
            new PdfReader(pdf.getAbsolutePath());
            fail("opens without its password");
        } catch (BadPasswordException expected) {
        }
        assertEquals(1, new PdfReader(pdf.getAbsolutePath(), "4711".getBytes()).getNumberOfPages());
    }

    @Test
    public void moreListsTheAppsThatTakeAPdfAndSendsItToTheOnePicked() throws Exception {
        // An app that accepts only application/pdf; its tile is not among those the sheet shows at
        // first.
        ComponentName reader = Sheets.installApp(app, "com.example.reader", "com.example.reader.SendActivity", Intent.ACTION_SEND, "application/pdf");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader).nonLocalizedLabel = "Reader";
        Sheets.saveDocument(app, "Notes", Sheets.colour(0));
        MainActivity host = Sheets.openFileList();
        Dialog sheet = Sheets.openShareSheet(host, "Notes");
        Sheets.pickFormat(sheet, R.id.right_tv);
        Shadows.shadowOf(host).clearNextStartedActivities();
        // The tile is missing before More is tapped.
        assertFalse(Sheets.targets(sheet).contains("Reader"));
        Sheets.tapTarget(sheet, app.getString(R.string.share_more));
        // Tapping More loads further apps into the grid.
        Sheets.waitFor(() -> Sheets.targets(sheet).contains("Reader"), 30);
        Sheets.tapTarget(sheet, "Reader");
        Sheets.waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null, 30);

        Intent sent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(reader, sent.getComponent());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's last segment names the copied file in the share folder.
        assertEquals(1, new PdfReader(Sheets.shared(app, stream.getLastPathSegment()).getAbsolutePath()).getNumberOfPages());
    }
}
