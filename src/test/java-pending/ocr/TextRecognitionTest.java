package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrActivity;
import com.ellevik.scannerhd.scanner.vp.setting.language.OcrLanguageSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import app.file.FileUtil;
import app.image3.ProjectDocHandler;

/**
 * J24: capture's OCR mode opens the text tab (CommonOcrActivity with ocr_type 0, key_from_type 4, from_tag 0), which
 * recognizes every page on the stand-in server (batchocr/upload, batchocr/analyse, tesseract); the text is shown,
 * edited, copied and saved into the project's OCR file, and the language row opens the OCR language setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRecognitionTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScannedPages.useStandInServer(app);
    }

    @Test
    public void textTabRecognizesEveryPageAndSavesTheEditedText() throws Exception {
        ProjectDocDetail doc = ScannedPages.preEdit(app, "Invoice number 42", "Total amount paid");
        Intent intent = new Intent(app, CommonOcrActivity.class)
                .putExtra("ocr_type", 0).putExtra("key_from_type", 4).putExtra("from_tag", 0);
        CommonOcrActivity activity = Robolectric.buildActivity(CommonOcrActivity.class, intent).setup().get();

        EditText text = activity.findViewById(R.id.id_et_ocr_scan_result);
        ScannedPages.waitFor(() -> text.getText().toString().contains("amount"), 90);
        assertTrue(text.getText().toString(), text.getText().toString().contains("Invoice number 42"));

        activity.findViewById(R.id.id_ll_ocr_result_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        text.setText("Invoice number 43");
        activity.findViewById(R.id.ll_next).performClick();
        String ocrFile = ProjectDocHandler.getProjectOcrFile(app, doc.getIdentifier()).getAbsolutePath();
        ScannedPages.waitFor(() -> readOrEmpty(ocrFile).contains("Invoice number 43"), 30);

        activity.findViewById(R.id.mid_tv).performClick();
        assertEquals(OcrLanguageSettingActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String readOrEmpty(String path) {
        try {
            return FileUtil.readFileText(path);
        } catch (Exception e) {
            return "";
        }
    }
}
