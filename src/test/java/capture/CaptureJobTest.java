package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellevik.scannerhd.doodleview.LocalStringScrollPicker;
import com.ellevik.scannerhd.scanner.R;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import docs.DocsApp;
import start.Controls;

/**
 * The camera from the main screen's capture button, a picture (or a batch of them), its page found and saved,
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
        Activity capture = Scans.camera(Scans.main(false));
        // the mode strip marks the mode the camera shoots in; a touch on the word to its right switches to that mode
        // (Extract text lays its grid over the preview) and marks it, and one on Document, now to its left, goes back
        LocalStringScrollPicker modes = Controls.shown(capture.findViewById(R.id.id_capture_mode_picker));
        assertEquals(capture.getString(R.string.capture_mode_ordinary), modes.getData().get(modes.getSelectedPosition()));
        touchSlot(modes, 3);
        assertEquals(capture.getString(R.string.capture_mode_ocr), modes.getData().get(modes.getSelectedPosition()));
        assertTrue(capture.findViewById(R.id.capture_grid_view).isShown());
        touchSlot(modes, 1);
        Scans.tap(Controls.shown(capture.findViewById(R.id.btn_take_picture)));
        Scans.waitUntil("the next screen", () -> shadowOf(capture).peekNextStartedActivity() != null);
        Activity next = Scans.next(capture);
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

    /** A finger's touch, after a moment, on the mode strip where it draws the word of the slot given (of 5, 2 the middle). */
    private static void touchSlot(View strip, int slot) throws InterruptedException {
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        float x = at[0] + strip.getWidth() * (slot + 0.5f) / 5;
        float y = at[1] + strip.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        strip.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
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

    /** The camera refused at the system's question: the explanation's settings button opens this app's own settings page. */
    @Test
    public void aRefusedCameraLeadsToThisAppsSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity main = Scans.main(false);
        Scans.tap(main.findViewById(R.id.navigate_capture));
        Scans.waitUntil("the camera", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity capture = Scans.next(main);
        Scans.waitUntil("the system's question", () -> shadowOf(capture).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(capture).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        capture.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        Scans.waitUntil("the explanation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The system's own question page, started by the request, is left behind.
        while (shadowOf(capture).getNextStartedActivity() != null) {
        }
        Scans.touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_setting));
        Scans.waitUntil("the settings page", () -> shadowOf(capture).peekNextStartedActivity() != null);
        Intent settings = shadowOf(capture).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + capture.getPackageName(), settings.getDataString());
    }
}
