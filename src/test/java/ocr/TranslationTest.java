package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.translation.translationcompare.TranslationCompareActivity;
import com.ellevik.scannerhd.scanner.vp.translation.translationresultpage.TranslationResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import account.Screens;
import app.file.FileUtil;
import start.Controls;
import ui.ProjectEditCache;

/**
 * The page editor's translation button opens TranslationResultActivity, which sends each page to
 * translation/picture, again when a target language is chosen in its title; the stand-in recognizes it, detects
 * English and translates it to Spanish with apertium; the page's translation files are written and the compare
 * page shows original and translation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslationTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScannedPages.useStandInServer(app);
    }

    @Test
    public void pagesAreTranslatedAndComparedWithTheirOriginal() throws Exception {
        Activity editor = ScannedPages.editor("Hello world");
        Page page = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0);
        TranslationResultActivity activity = ScannedPages.fromEditor(editor, R.id.menu_translation, TranslationResultActivity.class);
        ScannedPages.waitFor(() -> FileUtils.isFileExists(page.getTranslationTxtPath()), 90);

        // the phone's English is the first target: Spanish is chosen in the title's language picker
        ScannedPages.tap(Controls.shown(activity.findViewById(R.id.ll_dist)));
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.rv_lang_list);
        languages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        languages.layout(0, 0, 1080, 1920);
        for (int i = 0; i < languages.getChildCount(); i++) {
            TextView name = languages.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && "Spanish".contentEquals(name.getText())) {
                ScannedPages.tap(languages.getChildAt(i));
            }
        }
        ScannedPages.waitFor(() -> ScannedPages.readOrEmpty(page.getTranslationTxtPath()).contains("Hola"), 90);
        assertTrue(FileUtil.readFileText(page.getTranslationOriginPath()).contains("Hello world"));
        assertTrue(FileUtils.isFileExists(page.getTranslationImagePath()));

        ScannedPages.tap(Controls.shown(activity.findViewById(R.id.ll_original_check)));
        Intent compare = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TranslationCompareActivity.class.getName(), compare.getComponent().getClassName());
        TranslationCompareActivity compareActivity = Robolectric.buildActivity(TranslationCompareActivity.class, compare).setup().get();
        TextView original = compareActivity.findViewById(R.id.tv_original_text);
        TextView translation = compareActivity.findViewById(R.id.tv_translation_txt);
        // The page loads the two texts by separate tasks, in either order.
        ScannedPages.waitFor(() -> translation.getText().length() > 0 && original.getText().length() > 0, 10);
        assertTrue(original.getText().toString().contains("Hello world"));
        assertTrue(translation.getText().toString().contains("Hola"));
    }

    /** A page whose picture the phone lost counts as failed, so a batch of several pages still ends, with the count of each. */
    @Test
    public void aPageWhosePictureIsLostCountsAsFailed() throws Exception {
        Activity editor = ScannedPages.editor("Hello world", "Good morning");
        Page lost = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(1);
        FileUtils.delete(lost.getResultFilePath());
        FileUtils.delete(lost.getOriginFilePath());
        ScannedPages.fromEditor(editor, R.id.menu_translation, TranslationResultActivity.class);

        String partly = app.getString(R.string.advance_filter_part_success, 1, 1);
        ScannedPages.waitFor(() -> partly.equals(Screens.toast()), 90);
        assertFalse(FileUtils.isFileExists(lost.getTranslationTxtPath()));
    }
}
