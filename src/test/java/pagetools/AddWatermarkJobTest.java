package pagetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.addwatermark.AddWatermarkActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/**
 * J19: AddWatermarkActivity on the document being edited (from tag 0, the pre-edit project): the
 * watermark's text is changed and confirmed; the document is saved with the text drawn over its page and
 * the document editor opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddWatermarkJobTest {

    @Test
    public void watermarkTextIsDrawnOverTheSavedDocument() throws Exception {
        Context context = BaseApplication.getInstance();
        ProjectDocDetail document = PageTools.preEditDocument(PageTools.paper(600, 800));
        String pageId = document.getPageList().get(0).getPageId();
        Intent intent = new Intent(context, AddWatermarkActivity.class).putExtra("key_from_type", 26).putExtra("from_tag", 0);
        AddWatermarkActivity activity = Robolectric.buildActivity(AddWatermarkActivity.class, intent).setup().get();
        PageTools.waitUntil("the watermark loaded", () -> ((android.widget.TextView) activity.findViewById(R.id.tv_alpha)).length() > 0);

        PageTools.tap(activity.findViewById(R.id.menu_edit_watermark));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("CONFIDENTIAL");
        PageTools.tap(dialog.findViewById(R.id.btn_pos));
        PageTools.tap(activity.findViewById(R.id.rl_next));
        PageTools.waitUntil("the document saved", activity::isFinishing);

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectEditActivity.class.getName(), next.getComponent().getClassName());
        Bitmap result = PageTools.savedResult(pageId);
        Bitmap lowerHalf = Bitmap.createBitmap(result, 0, result.getHeight() / 2, result.getWidth(), result.getHeight() / 2);
        assertTrue(PageTools.count(lowerHalf, c -> Color.red(c) < 248 && Color.red(c) > 150) > 100);
    }
}
