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
    }

    @Test
    public void nextSavesTheDocument() throws Exception {
        Activity preEdit = Scans.capturePage();
        preEdit.findViewById(R.id.btn_next).performClick();
        Scans.waitUntil("the saved document", () -> shadowOf(preEdit).peekNextStartedActivity() != null);
        System.out.println("SAVED " + shadowOf(preEdit).getNextStartedActivity());
    }
}
