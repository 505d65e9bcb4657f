package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.view.IdCardMaskView;
import com.ellevik.scannerhd.scanner.vp.completepage.CompleteActivity;
import com.ellevik.scannerhd.scanner.vp.doodle.idcardprehandle.IdCardPreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The camera's ID-card mode, chosen in its mode menu, shows a card frame; the front and then the back,
 * held in the frame, are each cropped to the card, and the two cards are laid on one page, front above back,
 * which the next button saves before the complete page opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Scans.PageCamera.class, qualifiers = "w360dp-h640dp-xxhdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class IdCardScanJobTest {

    @Before
    public void setUp() throws Exception {
        Scans.setUp();
        Scans.pictureSizes = "1280x960,640x480";
    }

    @After
    public void tearDown() {
        Scans.closeAll();
    }

    /**
     * The camera sees a white card with a mark of the colour given, where the frame shows it on the preview:
     * the upright picture is the preview scaled to its width (the camera's picture lies on its side).
     */
    private static void seeCard(Rect frame, int previewWidth, int mark) {
        Scans.print = canvas -> {
            int side = canvas.getHeight();
            float scale = (float) side / previewWidth;
            Rect card = new Rect((int) (frame.left * scale) + 20, (int) (frame.top * scale) + 20,
                    (int) (frame.right * scale) - 20, (int) (frame.bottom * scale) - 20);
            canvas.drawColor(Color.rgb(40, 40, 45));
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawRect(card.top, side - card.right, card.bottom, side - card.left, paint);
            paint.setColor(mark);
            canvas.drawRect(card.centerY() - card.height() / 4f, side - card.centerX() - card.width() / 4f,
                    card.centerY() + card.height() / 4f, side - card.centerX() + card.width() / 4f, paint);
        };
    }

    /** A shot, and on the crop page that follows, the button given. */
    private static void shoot(Activity capture, int button) throws Exception {
        Scans.tap(capture.findViewById(R.id.btn_take_picture));
        Scans.waitUntil("the crop page", () -> shadowOf(capture).peekNextStartedActivity() != null);
        Activity crop = Scans.next(capture);
        Scans.waitUntil("the picture", () -> ((ImageView) crop.findViewById(R.id.iv_crop)).getDrawable() != null);
        // the user looks the crop over (the page drops a tap within a second of the last)
        Scans.pause(1000);
        Scans.tap(crop.findViewById(button));
        Scans.waitUntil("the camera again", crop::isFinishing);
    }

    @Test
    public void frontAndBackInTheFrameBecomeOnePage() throws Exception {
        Activity capture = Scans.camera(Scans.main(false));
        Scans.tap(capture.findViewById(R.id.rl_menu));
        Scans.waitUntil("the mode menu", () -> ShadowDialog.getLatestDialog() != null);
        Scans.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1));
        IdCardMaskView frame = capture.findViewById(R.id.id_iv_capture_id_card_bg);
        Scans.waitUntil("the card frame", frame::isShown);
        Scans.display(capture);
        Rect card = new Rect(frame.getIdCardRect());
        assertTrue(card.width() > card.height() && card.height() > 0);
        int previewWidth = capture.findViewById(R.id.surface_root_layout).getWidth();

        seeCard(card, previewWidth, Color.RED);
        shoot(capture, R.id.tv_continue_capture);
        seeCard(card, previewWidth, Color.BLUE);
        shoot(capture, R.id.iv_next);
        Scans.waitUntil("the ID card page", () -> shadowOf(capture).peekNextStartedActivity() != null);
        Activity idCard = Scans.next(capture);
        assertEquals(IdCardPreviewActivity.class, idCard.getClass());
        Scans.waitUntil("the merged page", () -> idCard.findViewById(R.id.rl_next).isShown());
        // the first visit's guide shows its picture over the page; the user's touch closes it, then Done saves
        Scans.waitUntil("the guide's picture", () -> idCard.findViewById(R.id.iv_anim) != null
                && ((ImageView) idCard.findViewById(R.id.iv_anim)).getDrawable() != null);
        Scans.touch(idCard.findViewById(R.id.iv_anim));
        assertFalse(idCard.findViewById(R.id.iv_anim).isShown());
        Scans.touch(idCard.findViewById(R.id.rl_next));
        Scans.waitUntil("the complete page", () -> shadowOf(idCard).peekNextStartedActivity() != null
                && CompleteActivity.class.getName().equals(shadowOf(idCard).peekNextStartedActivity().getComponent().getClassName()));

        List<Page> pages = ui.ProjectEditCache.getDetailEditHandler().getDocDetail().getPageList();
        assertEquals(1, pages.size());
        Bitmap merged = BitmapFactory.decodeFile(pages.get(0).getResultFilePath());
        // one upright white page, its margin paper
        int margin = merged.getPixel(merged.getWidth() / 20, merged.getHeight() / 20);
        assertTrue(merged.getHeight() > merged.getWidth() && Color.red(margin) > 240 && Color.green(margin) > 240 && Color.blue(margin) > 240);
        // the front's mark in the upper half, the back's in the lower, each card cut from the desk around it
        // (at most its outline stays, far less than its mark)
        int[] upper = colours(merged, 0, merged.getHeight() / 2);
        int[] lower = colours(merged, merged.getHeight() / 2, merged.getHeight());
        assertTrue(upper[0] > 0 && upper[1] == 0 && lower[1] > 0 && lower[0] == 0);
        assertTrue(upper[2] < upper[0] / 2 && lower[2] < lower[1] / 2);
    }

    /** Red, blue and dark samples in the rows given, on a grid. */
    private static int[] colours(Bitmap page, int fromRow, int toRow) {
        int[] counts = new int[3];
        for (int y = fromRow; y < toRow; y += 20) {
            for (int x = 0; x < page.getWidth(); x += 20) {
                int pixel = page.getPixel(x, y);
                int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
                if (r > 200 && g < 60 && b < 60) {
                    counts[0]++;
                } else if (b > 200 && r < 60 && g < 60) {
                    counts[1]++;
                } else if (r < 80 && g < 80 && b < 80) {
                    counts[2]++;
                }
            }
        }
        return counts;
    }
}
