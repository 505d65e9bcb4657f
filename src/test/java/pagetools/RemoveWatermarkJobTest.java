package pagetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;
import com.ellevik.scannerhd.scanner.vp.removewatermark.RemoveWatermarkActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;


/**
 * J20: RemoveWatermarkActivity on the document being edited sends each page to the server's watermark
 * removal; the server finds the light-grey stamp, the finish button writes the cleaned pages into the saved
 * document and opens the document editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoveWatermarkJobTest {

    private static boolean isStampGrey(int c) {
        return Color.red(c) > 150 && Color.red(c) < 235;
    }

    @Test
    public void serverCleanedPagesAreSavedIntoTheDocument() throws Exception {
        PageTools.useStandInServer();
        Bitmap stamped = PageTools.paper(600, 800);
        Paint stamp = new Paint(Paint.ANTI_ALIAS_FLAG);
        stamp.setColor(Color.rgb(200, 200, 200));
        stamp.setTextSize(90);
        new Canvas(stamped).drawText("DRAFT", 100, 600, stamp);
        ProjectDocDetail document = PageTools.preEditDocument(stamped);
        String pageId = document.getPageList().get(0).getPageId();
        // the tool reads the user's VIP state that the start page asks the server for
        PageTools.waitUntil("the start's VIP check", () -> VipManager.fetchVipInfo() != null);

        RemoveWatermarkActivity activity = Robolectric.buildActivity(RemoveWatermarkActivity.class).setup().get();
        View menu = activity.findViewById(R.id.ll_bottom_menu);
        PageTools.waitUntil("the server's answer", () -> menu.getVisibility() == View.VISIBLE);
        PageTools.tap(activity.findViewById(R.id.tv_complete));
        PageTools.waitUntil("the document saved", activity::isFinishing);

        assertEquals(ProjectEditActivity.class.getName(),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap cleaned = PageTools.savedResult(pageId);
        Bitmap lowerHalf = Bitmap.createBitmap(cleaned, 0, cleaned.getHeight() / 2, cleaned.getWidth(), cleaned.getHeight() / 2);
        assertTrue(PageTools.count(lowerHalf, RemoveWatermarkJobTest::isStampGrey) < 50);
        assertTrue(PageTools.count(cleaned, c -> Color.red(c) < 60) > 1000);
    }
}
