package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** J6: the camera from the main screen's capture button, a picture, its page found and saved, on to the pre-edit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Scans.PageCamera.class)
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
}
