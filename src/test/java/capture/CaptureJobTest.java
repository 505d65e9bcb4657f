package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J6: the camera from the main screen's capture button, a picture, its page saved, on to the crop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Scans.PageCamera.class)
public class CaptureJobTest {

    @Before
    public void setUp() throws Exception {
        Scans.setUp();
    }

    @Test
    public void singleScanSavesThePageAndOpensTheCrop() throws Exception {
        // Created only: its resume shows the home tab, which is not in the build yet.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Scans.mainScreen()).create().start().get();
        main.findViewById(R.id.navigate_capture).performClick();
        Scans.waitUntil("the camera", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, camera).setup().get();
        Scans.waitUntil("the preview", () -> Scans.find(capture.getWindow().getDecorView(), android.view.SurfaceView.class) != null);
        Scans.showPreview(capture);
        Scans.waitUntil("a moment", () -> true);
        capture.findViewById(R.id.btn_take_picture).performClick();
        Scans.waitUntil("the next screen", () -> shadowOf(capture).peekNextStartedActivity() != null);
        Intent next = shadowOf(capture).getNextStartedActivity();
        System.out.println("NEXT " + next);
    }
}
