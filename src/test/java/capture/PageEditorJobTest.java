package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J7-J9 from the page pre-edit the camera leads to: crop, filters, save. */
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
    public void cropOpensTheBatchCropOfThePages() throws Exception {
        Activity preEdit = Scans.capturePage();
        preEdit.findViewById(R.id.menu_crop).performClick();
        Scans.waitUntil("the crop", () -> shadowOf(preEdit).peekNextStartedActivity() != null);
        Activity crop = Scans.next(preEdit);
        System.out.println("CROP " + crop);
        android.graphics.Bitmap before = android.graphics.BitmapFactory.decodeFile(Scans.preEditPages().get(0).getResultFilePath());
        crop.findViewById(R.id.layout_rotate).performClick();
        Scans.waitUntil("a moment", () -> true);
        crop.findViewById(R.id.ll_next).performClick();
        Scans.waitUntil("back", () -> crop.isFinishing());
        android.graphics.Bitmap after = android.graphics.BitmapFactory.decodeFile(Scans.preEditPages().get(0).getResultFilePath());
        System.out.println("ROTATED " + before.getWidth() + "x" + before.getHeight() + " -> " + after.getWidth() + "x" + after.getHeight() + " " + Scans.preEditPages().get(0).getPageConfig().getRotate());
    }

    @Test
    public void filtersChangeThePage() throws Exception {
        Activity preEdit = Scans.capturePage();
        androidx.recyclerview.widget.RecyclerView filters = preEdit.findViewById(R.id.id_rl_ocr_edit_change_color_option);
        Scans.waitUntil("the filters", () -> filters.getChildCount() > 0);
        for (int i = 0; i < filters.getChildCount(); i++) {
            android.widget.TextView title = filters.getChildAt(i).findViewById(R.id.id_tv_ocr_edit_color_content);
            System.out.println("FILTER " + i + " " + (title == null ? null : title.getText()));
        }
        String before = Scans.preEditPages().get(0).getPageConfig().getFilter();
        filters.getChildAt(1).findViewById(R.id.id_rl_ocr_edit_color_item).performClick();
        Scans.waitUntil("a moment", () -> true);
        System.out.println("FILTERED " + before + " -> " + Scans.preEditPages().get(0).getPageConfig().getFilter()
                + " " + Scans.preEditPages().get(0).getPageConfig().getAdvanceFilterType());
    }

    @Test
    public void nextSavesTheDocument() throws Exception {
        Activity preEdit = Scans.capturePage();
        preEdit.findViewById(R.id.btn_next).performClick();
        Scans.waitUntil("the saved document", () -> shadowOf(preEdit).peekNextStartedActivity() != null);
        System.out.println("SAVED " + shadowOf(preEdit).getNextStartedActivity());
    }
}
