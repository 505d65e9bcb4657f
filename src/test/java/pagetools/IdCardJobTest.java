package pagetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.doodle.idcardprehandle.IdCardPreviewActivity;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import start.Controls;
import ui.ProjectEditCache;

/**
 * J22: the camera's ID-card mode hands its two shots (front, back) to IdCardPreviewActivity (source 0,
 * from 4); they are laid on one white page, front above back, which the next button saves as a new
 * one-page document before the complete page opens on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdCardJobTest {

    private static Bitmap card(int color) {
        Bitmap card = Bitmap.createBitmap(856, 540, Bitmap.Config.ARGB_8888);
        card.eraseColor(color);
        return card;
    }

    @Test
    public void frontAndBackAreMergedIntoOneSavedPage() throws Exception {
        PageTools.preEditDocument(card(Color.RED), card(Color.BLUE));
        Intent intent = new Intent(BaseApplication.getInstance(), IdCardPreviewActivity.class)
                .putExtra("process_type", 0).putExtra("from_activity", 4);
        IdCardPreviewActivity activity = Robolectric.buildActivity(IdCardPreviewActivity.class, intent).setup().get();
        PageTools.waitUntil("the merged page", () -> activity.findViewById(R.id.rl_next) != null
                && activity.findViewById(R.id.rl_next).isShown());
        PageTools.tap(Controls.shown(activity.findViewById(R.id.rl_next)));
        PageTools.waitUntil("the complete page", () -> Shadows.shadowOf(activity).peekNextStartedActivity() != null
                && CompleteActivity.class.getName().equals(
                Shadows.shadowOf(activity).peekNextStartedActivity().getComponent().getClassName()));

        List<Page> pages = ProjectEditCache.getDetailEditHandler().getDocDetail().getPageList();
        assertEquals(1, pages.size());
        Bitmap merged = PageTools.decode(pages.get(0).getResultFilePath());
        assertTrue(merged.getHeight() > merged.getWidth());
        int front = merged.getPixel(merged.getWidth() / 2, (int) (merged.getHeight() * 0.36));
        int back = merged.getPixel(merged.getWidth() / 2, (int) (merged.getHeight() * 0.64));
        int margin = merged.getPixel(merged.getWidth() / 20, merged.getHeight() / 20);
        assertTrue(Color.red(front) > 200 && Color.blue(front) < 60);
        assertTrue(Color.blue(back) > 200 && Color.red(back) < 60);
        assertTrue(Color.red(margin) > 240 && Color.green(margin) > 240 && Color.blue(margin) > 240);
    }
}
