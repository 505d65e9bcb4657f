package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.batchcrop.BatchCropActivity;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;

import com.ellevik.scannerhd.scanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import app.image3.PageUtils;
import ui.ProjectEditCache;

/** J7-J9 from the page pre-edit that the camera leads to: batch crop, filters, save. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Scans.PageCamera.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PageEditorJobTest {

    @Before
    public void setUp() throws Exception {
        Scans.setUp();
    }

    @org.junit.After
    public void tearDown() {
        Scans.closeAll();
    }

    @Test
    public void batchCropRotatesThePage() throws Exception {
        Activity preEdit = Scans.capturePage();
        Bitmap before = BitmapFactory.decodeFile(Scans.preEditPages().get(0).getResultFilePath());
        Scans.tap(preEdit.findViewById(R.id.menu_crop));
        Scans.waitUntil("the crop", () -> shadowOf(preEdit).peekNextStartedActivity() != null);
        Activity crop = Scans.next(preEdit);
        assertTrue(crop instanceof BatchCropActivity);

        Scans.pause(1500);
        Scans.tap(crop.findViewById(R.id.layout_rotate));
        Scans.pause(500);
        Scans.tap(crop.findViewById(R.id.ll_next));
        Scans.waitUntil("back to the pre-edit", crop::isFinishing);
        Page page = Scans.preEditPages().get(0);
        Bitmap after = BitmapFactory.decodeFile(page.getResultFilePath());
        assertEquals(1, page.getPageConfig().getRotate());
        // A quarter turn: the upright page lies on its side.
        assertTrue(before.getHeight() > before.getWidth());
        assertTrue(after.getWidth() > after.getHeight());
    }

    @Test
    public void filterChangesThePageBeingEdited() throws Exception {
        Activity preEdit = Scans.capturePage();
        String before = Scans.preEditPages().get(0).getPageConfig().getFilter();
        RecyclerView filters = preEdit.findViewById(R.id.id_rl_ocr_edit_change_color_option);
        Scans.waitUntil("the filters", () -> filters.getChildCount() > 1);
        TextView sharpen = filters.getChildAt(1).findViewById(R.id.id_tv_ocr_edit_color_content);
        assertEquals("Sharpen", sharpen.getText().toString());
        Scans.tap(filters.getChildAt(1).findViewById(R.id.id_rl_ocr_edit_color_item));
        Scans.waitUntil("a moment", () -> true);
        Page page = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0);
        assertNotEquals(before, page.getPageConfig().getFilter());
    }

    /** The page as saved in the new document, once its picture is written. */
    private static Page saved(String pageId) throws Exception {
        Scans.waitUntil("the saved page", () -> Scans.savedPageDir(pageId) != null
                && new File(Scans.savedPageDir(pageId), "result.jpg").isFile());
        File dir = Scans.savedPageDir(pageId);
        return PageUtils.loadPage(org.robolectric.RuntimeEnvironment.getApplication(), dir.getParentFile(), pageId);
    }
}
