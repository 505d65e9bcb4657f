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
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrActivity;
import com.ellevik.scannerhd.scanner.vp.projects.mainprojectlist.MainProjectListActivity;
import com.ellevik.scannerhd.core.vp.velrerix.VelreRixActivity;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.image3.ProjectDocHandler;
import app.user.UuidUtils;
import debug.ServerTypeHolder;
import standin.StandInServer;
import standin.UserEndpoints;

/**
 * J27, the share sheet from the share button of a document in the file list (the other tests open the sheet as
 * that button does): the format row, the PDF built from the pages, and the target that gets the file.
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
        Sheets.installApp(app, "com.google.android.gm", "com.google.android.gm.ComposeActivityGmail", Intent.ACTION_SEND_MULTIPLE, "*/*");
        Sheets.installApp(app, "android", "com.android.internal.app.ChooserActivity", Intent.ACTION_CHOOSER, null);
    }

    @Test
    public void pdfOfTheDocumentGoesToEmail() throws Exception {
        Sheets.saveDocument(app, "Lease", Sheets.colour(0), Sheets.colour(1));
        MainProjectListActivity main = Sheets.openFileList(app);
        Dialog sheet = Sheets.openShareSheet(main, "Lease");
        Sheets.pickFormat(sheet, R.id.right_tv);
        Shadows.shadowOf(main).clearNextStartedActivities();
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

    @Test
    public void imagesOfEachPageGoToTheAlbum() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog sheet = Sheets.openShareSheet(host, Sheets.saveDocument(app, "Receipt", Sheets.colour(0), Sheets.colour(1)).getIdentifier());
        ByteArrayOutputStream[] saved = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
        for (int i = 0; i < 2; i++) {
            ByteArrayOutputStream out = saved[i];
            Shadows.shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, i + 1), () -> out);
        }
        Sheets.pickFormat(sheet, R.id.left_tv);
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_ablum));
        Sheets.waitFor(() -> saved[1].size() > 0, 30);

        List<String> names = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement insert : Shadows.shadowOf(app.getContentResolver()).getInsertStatements()) {
            ContentValues values = insert.getContentValues();
            names.add(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME) + " " + values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        }
        assertEquals(Arrays.asList("Receipt 1.jpg image/jpeg", "Receipt 2.jpg image/jpeg"), names);
        for (ByteArrayOutputStream image : saved) {
            Bitmap page = BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size());
            assertEquals(600, page.getWidth());
        }
    }

    @Test
    public void recognizedTextGoesAsATextFile() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProjectDocDetail doc = Sheets.saveDocument(app, "Invoice", Sheets.colour(2));
        new SharePresenter(host, null, 7).share2(OcrOptionFactory.createOcrResultOption("ocr", doc, "Invoice 42\nTotal 17.50"));
        Dialog sheet = Sheets.sheet();
        assertEquals("TXT", ((TextView) sheet.findViewById(R.id.left_tv)).getText().toString());
        Sheets.pickFormat(sheet, R.id.left_tv);
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_email));
        Sheets.waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null, 30);

        Intent mail = Shadows.shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertEquals("Invoice 42\nTotal 17.50", new String(Files.readAllBytes(Sheets.shared(app, files.get(0).getLastPathSegment()).toPath()), "UTF-8").trim());
    }

    @Test
    public void wordOpensConversionUntilTheDocumentHasAWordFile() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProjectDocDetail doc = Sheets.saveDocument(app, "Memo", Sheets.colour(0));
        Dialog sheet = Sheets.openShareSheet(host, doc.getIdentifier());
        Sheets.tap(sheet.findViewById(R.id.tv_word));
        Sheets.waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null, 30);
        assertEquals(CommonOcrActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(sheet.findViewById(R.id.tv_word).isSelected());

        File word = ProjectDocHandler.getProjectWordFile(app, doc.getIdentifier());
        Files.write(word.toPath(), "PK-word".getBytes());
        Sheets.pickFormat(sheet, R.id.tv_word);
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_email));
        Sheets.waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null, 30);
        Intent mail = Shadows.shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("Memo.docx", files.get(0).getLastPathSegment());
    }

    @Test
    public void pdfPasswordOpensThePurchasePageForANonVipUser() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog sheet = Sheets.openShareSheet(host, Sheets.saveDocument(app, "Contract", Sheets.colour(1)).getIdentifier());
        Sheets.pickFormat(sheet, R.id.right_tv);
        Sheets.tap(sheet.findViewById(R.id.switch_encrypt));
        Sheets.waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null, 30);

        assertEquals(VelreRixActivity.class.getName(), Shadows.shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertFalse(((Switch) sheet.findViewById(R.id.switch_encrypt)).isChecked());
        assertFalse(sheet.findViewById(R.id.ll_pdf_password).isShown());
    }

    @Test
    public void pdfWithAPasswordOpensOnlyWithIt() throws Exception {
        UserEndpoints.grantVip(UuidUtils.getUuid(), UserVipInfo.VIP_TYPE_YEAR, 30);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog sheet = Sheets.openShareSheet(host, Sheets.saveDocument(app, "Contract", Sheets.colour(1)).getIdentifier());
        Sheets.pickFormat(sheet, R.id.right_tv);
        Sheets.tap(sheet.findViewById(R.id.switch_encrypt));
        Sheets.waitFor(() -> sheet.findViewById(R.id.ll_pdf_password).isShown(), 30);
        ((EditText) sheet.findViewById(R.id.et_pdf_password)).setText("4711");
        Sheets.tapTarget(sheet, app.getString(R.string.ocr_share_email));
        Sheets.waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null, 30);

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
        ComponentName reader = Sheets.installApp(app, "com.example.reader", "com.example.reader.SendActivity", Intent.ACTION_SEND, "application/pdf");
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader).nonLocalizedLabel = "Reader";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog sheet = Sheets.openShareSheet(host, Sheets.saveDocument(app, "Notes", Sheets.colour(0)).getIdentifier());
        Sheets.pickFormat(sheet, R.id.right_tv);
        assertFalse(Sheets.targets(sheet).contains("Reader"));
        Sheets.tapTarget(sheet, app.getString(R.string.share_more));
        Sheets.waitFor(() -> Sheets.targets(sheet).contains("Reader"), 30);
        Sheets.tapTarget(sheet, "Reader");
        Sheets.waitFor(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null, 30);

        Intent sent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(reader, sent.getComponent());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(1, new PdfReader(Sheets.shared(app, stream.getLastPathSegment()).getAbsolutePath()).getNumberOfPages());
    }
}
