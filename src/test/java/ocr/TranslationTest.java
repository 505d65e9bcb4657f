package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.translation.translationcompare.TranslationCompareActivity;
import com.ellevik.scannerhd.scanner.vp.translation.translationresultpage.TranslationResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.file.FileUtil;
import config.flags.AppFlags;
import document.PageManager;
import start.Controls;
import translate.TranslationManager;
import ui.ProjectEditCache;

/**
 * J26: the page editor's translation button opens TranslationResultActivity, which sends each page to
 * translation/picture; the stand-in recognizes it and translates English to Spanish with apertium; the page's
 * translation files are written and the compare page shows original and translation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TranslationTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScannedPages.useStandInServer(app);
        AppFlags.setTranslationOriginLang("en");
        AppFlags.setTranslationDistLang("es");
    }

    /** A document that a test put in the pre-edit slot leaves with it: the album import adds its pages to one left there. */
    @After
    public void tearDown() {
        ProjectEditCache.removePreEdit();
    }

    @Test
    public void pagesAreTranslatedAndComparedWithTheirOriginal() throws Exception {
        Activity editor = ScannedPages.editor("Hello world");
        Page page = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0);
        TranslationResultActivity activity = ScannedPages.fromEditor(editor, R.id.menu_translation, TranslationResultActivity.class);

        ScannedPages.waitFor(() -> FileUtils.isFileExists(page.getTranslationTxtPath())
                && FileUtils.isFileExists(page.getTranslationImagePath()), 90);
        assertTrue(FileUtil.readFileText(page.getTranslationOriginPath()).contains("Hello world"));
        assertTrue(FileUtil.readFileText(page.getTranslationTxtPath()).contains("Hola"));

        ScannedPages.tap(Controls.shown(activity.findViewById(R.id.ll_original_check)));
        Intent compare = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TranslationCompareActivity.class.getName(), compare.getComponent().getClassName());
        TranslationCompareActivity compareActivity = Robolectric.buildActivity(TranslationCompareActivity.class, compare).setup().get();
        TextView original = compareActivity.findViewById(R.id.tv_original_text);
        TextView translation = compareActivity.findViewById(R.id.tv_translation_txt);
        ScannedPages.waitFor(() -> translation.getText().length() > 0, 10);
        assertTrue(original.getText().toString().contains("Hello world"));
        assertTrue(translation.getText().toString().contains("Hola"));
    }

    /** translateList counts only the pages that still need translation, so its progress reaches the end. */
    @Test
    public void progressCountsOnlyThePagesSent() throws Exception {
        ProjectDocDetail doc = ScannedPages.preEdit(app, "One", "Two");
        Page translated = doc.getPageList().get(0);
        FileUtils.copy(translated.getResultFilePath(), translated.getTranslationImagePath());
        List<int[]> progress = new ArrayList<>();
        TranslationManager manager = new TranslationManager(new PageManager(0));
        manager.setListener(new TranslationManager.ProgressListener() {
            @Override
            public void onProgress(int index, int total) {
                progress.add(new int[]{index, total});
            }

            @Override
            public void onItemFailed(int total) {
            }
        });
        manager.translateList(doc.getPageList(), "en", "es");
        ScannedPages.waitFor(() -> !progress.isEmpty() && progress.get(progress.size() - 1)[0] == 1, 90);
        assertEquals(1, progress.get(0)[1]);
    }

    /** A page whose image can't be compressed counts as failed, so the batch still ends. */
    @Test
    public void aPageWithoutImageCountsAsFailed() throws Exception {
        ProjectDocDetail doc = ScannedPages.preEdit(app, "Gone");
        Page page = doc.getPageList().get(0);
        FileUtils.delete(page.getResultFilePath());
        FileUtils.delete(page.getOriginFilePath());
        TranslationManager manager = new TranslationManager(new PageManager(0));
        manager.translateList(doc.getPageList(), "en", "es");
        ScannedPages.waitFor(() -> manager.getFailCount() == 1, 30);
    }
}
