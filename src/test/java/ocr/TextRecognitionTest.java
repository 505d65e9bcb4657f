/*
 * Runs one end-to-end Robolectric test of text recognition, with ScannedPages doing the setup,
 * taps and polling. setUp points the app at the server that ScannedPages configures, and then the
 * single test walks the flow in a fixed order. Each step waits for its asynchronous result before
 * it acts on that result. State moves between steps through the shared edit cache, the
 * application's clipboard and the project's OCR file, so each later assertion depends on the
 * earlier steps having finished.
 */
package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import app.ocr.OcrLanguageHelper;
import app.image3.ProjectDocHandler;
import ui.ProjectEditCache;

/**
 * The text button of the page editor (reached by importing two pictures from the album) opens the text tab (CommonOcrActivity), which
 * recognizes every page on the stand-in server (batchocr/upload, batchocr/analyse, tesseract); the text is shown,
 * edited, copied and saved into the project's OCR file; the language row opens the OCR language setting, where
 * English is chosen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextRecognitionTest {

    /**
     * The Robolectric application supplies the clipboard service, the string resources and the
     * context used to locate the OCR file.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test, so every screen the test opens afterwards talks to the server
        // that ScannedPages sets up.
        ScannedPages.useStandInServer(app);
    }

    @Test
    public void textTabRecognizesEveryPageAndSavesTheEditedText() throws Exception {
        Activity editor = ScannedPages.editor("Invoice number 42", "Total amount paid");
        // Captured while the editor is still current, because its identifier later locates the
        // project's OCR file that the save writes to.
        ProjectDocDetail doc = ProjectEditCache.getPreEditHandler().getDocDetail();
        CommonOcrActivity activity = ScannedPages.fromEditor(editor, R.id.menu_ocr_txt, CommonOcrActivity.class);

        // The wait looks for a word from the second page, so it only passes once both pages' text
        // is in the view. Only then is the first page's text asserted.
        ScannedPages.waitFor(() -> activity.findViewById(R.id.id_et_ocr_scan_result) != null
                && ((EditText) activity.findViewById(R.id.id_et_ocr_scan_result)).getText().toString().contains("amount"), 25);
        EditText text = activity.findViewById(R.id.id_et_ocr_scan_result);
        // The full text is passed as the failure message, so a failing run shows what was actually
        // recognized.
        assertTrue(text.getText().toString(), text.getText().toString().contains("Invoice number 42"));
        // the page editor behind marks its text as recognized
        ScannedPages.waitFor(() -> editor.findViewById(R.id.tv_txt_already).isShown() && editor.findViewById(R.id.tv_txt_already).getWidth() > 0, 10);

        // Copy is tested before the text is edited, so the clipboard must hold exactly the
        // recognized text as its first item.
        ScannedPages.tap(activity.findViewById(R.id.id_ll_ocr_result_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Changing 42 to 43 lets the saved file be told apart from the recognized text.
        text.setText("Invoice number 43");
        ScannedPages.tap(activity.findViewById(R.id.ll_next));
        String ocrFile = ProjectDocHandler.getProjectOcrFile(app, doc.getIdentifier()).getAbsolutePath();
        // The file is read again on every poll, because the save tapped above finishes
        // asynchronously.
        ScannedPages.waitFor(() -> ScannedPages.readOrEmpty(ocrFile).contains("Invoice number 43"), 30);

        ScannedPages.tap(activity.findViewById(R.id.mid_tv));
        // Robolectric only records the started intent. The settings screen is therefore built from
        // that intent on the next line.
        Intent settings = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(OcrLanguageSettingActivity.class.getName(), settings.getComponent().getClassName());
        OcrLanguageSettingActivity languages = Robolectric.buildActivity(OcrLanguageSettingActivity.class, settings).setup().get();
        RecyclerView list = languages.findViewById(R.id.rv_setting_language);
        // Waits until the adapter is loaded with more than three languages before the list is laid
        // out.
        ScannedPages.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3, 10);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create only the rows
        // that fit that height. The English row must be among them for the tap below to happen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        String english = app.getString(R.string.ocr_lan_english);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.id_tv_country_language);
            // The row label is the localized name followed by " (en)". contentEquals is used
            // because getText returns a CharSequence.
            if (name != null && (english + " (en)").contentEquals(name.getText())) {
                ScannedPages.tap(list.getChildAt(i));
            }
        }
        // The tap on the English row is expected to store the language code "en".
        assertEquals("en", OcrLanguageHelper.readOcrLanguage());
    }
}
