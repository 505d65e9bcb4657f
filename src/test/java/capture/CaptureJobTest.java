package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import docs.DocsApp;
import start.Controls;

/**
 * J6: the camera from the main screen's capture button, a picture (or a batch of them), its page found and saved,
 * on to the pre-edit; a pre-edit left unanswered is the draft that the home tab offers on the next start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Scans.PageCamera.class, qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class CaptureJobTest {

    @Before
    public void setUp() throws Exception {
        Scans.setUp();
    }

    @org.junit.After
    public void tearDown() {
        Scans.closeAll();
    }

    @Test
    public void singleScanSavesThePageCroppedToItsCorners() throws Exception {
        Activity next = Scans.capturePage();
        assertTrue(next instanceof ProjectPreHandlerActivity);

        List<Page> pages = Scans.preEditPages();
        assertEquals(1, pages.size());
        Page page = pages.get(0);
        assertTrue(new File(page.getOriginFilePath()).isFile());
        // The corners found in the upright picture, in the order the page was drawn.
        List<android.graphics.Point> corners = page.getPageConfig().getPointList();
        assertEquals(4, corners.size());
        Bitmap origin = BitmapFactory.decodeFile(page.getOriginFilePath());
        Bitmap result = BitmapFactory.decodeFile(page.getResultFilePath());
        assertTrue(corners.get(1).x > corners.get(0).x && corners.get(2).y > corners.get(1).y);
        assertTrue(result.getWidth() < origin.getWidth() && result.getHeight() < origin.getHeight());
        // The desk is cut away: the result is the white page.
        assertTrue(Color.red(result.getPixel(10, 10)) > 200);
        assertTrue(Color.red(result.getPixel(result.getWidth() - 10, result.getHeight() - 10)) > 200);
    }

    @Test
    public void batchShotsReachThePreEditThroughThePictureSet() throws Exception {
        Activity capture = Scans.batch(2);
        View pictureSet = capture.findViewById(R.id.layout_img_container);
        assertTrue(pictureSet.getWidth() > 0 && pictureSet.getHeight() > 0);
        // batch mode stays on the camera until the picture set is tapped
        assertNull(shadowOf(capture).peekNextStartedActivity());
        Scans.tap(pictureSet);
        Scans.waitUntil("the pre-edit", () -> shadowOf(capture).peekNextStartedActivity() != null);
        Activity preEdit = Scans.next(capture);
        assertTrue(preEdit instanceof ProjectPreHandlerActivity);
        assertEquals(2, Scans.preEditPages().size());
        // the pre-edit's index reads on the page, and its Next word turns to the second page
        TextView index = preEdit.findViewById(R.id.multi_index_tv);
        Scans.waitUntil("the index", () -> index.isShown() && index.getText().length() > 0);
        assertEquals("1/2", Controls.read(index));
        Scans.touch(DocsApp.withText(preEdit.getWindow().getDecorView(), preEdit.getString(R.string.page_next)));
        Scans.waitUntil("the second page", () -> "2/2".equals(index.getText().toString()));
    }

    @Test
    public void aPreEditLeftUnansweredIsTheDraftTheNextStartOffers() throws Exception {
        Scans.capturePage();
        String pageId = Scans.preEditPages().get(0).getPageId();
        // the user leaves the pre-edit without answering it, and starts the app again: "Yes" takes the draft back
        Scans.closeAll();
        Activity main = Scans.main(true);
        Scans.waitUntil("the pre-edit", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(Scans.next(main) instanceof ProjectPreHandlerActivity);
        List<Page> pages = Scans.preEditPages();
        assertEquals(1, pages.size());
        assertEquals(pageId, pages.get(0).getPageId());
    }

    @Test
    public void aDroppedDraftLeavesTheNextScanItsOwnPage() throws Exception {
        Scans.capturePage();
        String pageId = Scans.preEditPages().get(0).getPageId();
        Scans.closeAll();
        // the next start's home tab offers the draft; the user drops it and scans again
        Scans.capturePage();
        List<Page> pages = Scans.preEditPages();
        assertEquals(1, pages.size());
        assertTrue(!pageId.equals(pages.get(0).getPageId()));
    }
}
