/*
 * Checks that the import tool sends the user to a picker, and that one picture returned from it
 * becomes a one-page document in the pre-edit screen.
 */
package docs;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.pagehandler.prehandler.ProjectPreHandlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import start.Controls;
import ui.ProjectEditCache;

/** The home tab's import tool takes pictures from the album into a new document, shown in the pre-edit screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ImportPicturesTest {

    @Test
    public void importToolMakesADocumentOfThePickedPictures() throws Exception {
        // The image-read permission is granted first, so the tap goes on to the picker.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // A plain 640 by 480 light grey JPEG in the app's external files folder serves as the
        // picked picture.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "whiteboard.jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFF0F0F0);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity main = DocsApp.main();
        DocsApp.tap(Controls.shown(main.findViewById(R.id.tool_import)));
        // The test waits until an activity has been started, then takes it: peek leaves it queued,
        // while get removes it.
        DocsApp.until(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent picker = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The file's URI comes back as the picker's successful result, the way the album returns a
        // chosen picture.
        Shadows.shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        DocsApp.next(main, ProjectPreHandlerActivity.class);
        assertEquals(1, ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().size());
    }
}
