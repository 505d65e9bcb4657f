/*
 * Four Robolectric tests open OcrDoodlePicActivity from the page editor through its pen, watermark
 * and sign buttons, acting on blank pages made by PageTools.paper. Each test follows the same
 * pattern: set up the server through PageTools, build an editor, tap a button, take the activity
 * it started, wait for its views, then act by drag, tap or touch. The first test chains two
 * editing screens on the same page and re-reads that page from the edit cache after each save, so
 * the final check sees both the stroke and the watermark. The sign test grants VIP on the server
 * in the middle of its flow and expires it itself after saving.
 */
package pagetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.BaseDrawingObj;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.PenDrawingObj;
import com.ellevik.scannerhd.scanner.data.project.model.drawobj.SignDrawingObj;
import com.ellevik.scannerhd.scanner.vp.doodle.OcrDoodlePicActivity;
import com.ellevik.scannerhd.scanner.vp.signature.add.AddSignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import account.Screens;
import app.user.UuidUtils;
import cn.hzw.doodle.DoodleView;
import doodlekit.SignBitmapItem;
import standin.UserEndpoints;
import ui.ProjectEditCache;
import watermark.storage.WatermarkStore;
import start.Controls;

/**
 * In the page editor that the album import opens, the mark-up button (the pen) takes a stroke across the
 * page into its image and its drawing objects; the watermark button then puts a new text over the same page
 * and into the watermark history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkupJobTest {

    /**
     * A pixel counts as pen green when green is above 150, red is below 120 and blue is below 150.
     * For example, (0, 200, 0) counts, while white fails because its red is 255.
     */
    private static boolean isPenGreen(int color) {
        return Color.green(color) > 150 && Color.red(color) < 120 && Color.blue(color) < 150;
    }

    @Test
    public void penStrokeThenTextWatermarkGoIntoThePage() throws Exception {
        PageTools.useStandInServer();
        // Two pages are imported, but only the first is edited and checked.
        Activity editor = PageTools.editor(PageTools.paper(600, 800), PageTools.paper(600, 800));

        PageTools.tap(Controls.shown(editor.findViewById(R.id.menu_brush)));
        OcrDoodlePicActivity pen = (OcrDoodlePicActivity) PageTools.next(editor);
        PageTools.waitUntil("the doodle view", () -> {
            DoodleView view = PageTools.find(pen.getWindow().getDecorView(), DoodleView.class);
            // The wait requires a laid-out view, no undo steps yet and a size reported above zero,
            // so that the drag below is the first and only edit.
            return view != null && view.getWidth() > 0 && view.getCanWithdrawCount() == 0 && view.getSize() > 0;
        });
        DoodleView doodle = PageTools.find(pen.getWindow().getDecorView(), DoodleView.class);
        float w = doodle.getWidth();
        float h = doodle.getHeight();
        // Four points run from 20% to 80% of the width while drifting down from 60% to 66% of the
        // height, forming one continuous stroke.
        PageTools.drag(doodle, w * 0.2f, h * 0.6f, w * 0.4f, h * 0.62f, w * 0.6f, h * 0.64f, w * 0.8f, h * 0.66f);
        // Exactly one undoable step confirms that the drag was taken as a single stroke.
        assertEquals(1, doodle.getCanWithdrawCount());
        PageTools.tap(Controls.shown(pen.findViewById(R.id.tv_bottom_right)));
        PageTools.waitUntil("the page saved", pen::isFinishing);

        // The page is read again from the edit cache after the save, so it reflects the saved
        // drawing objects and file.
        Page page = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0);
        List<BaseDrawingObj> drawings = page.getPageConfig().getDrawingObj();
        assertEquals(1, drawings.size());
        assertTrue(drawings.get(0) instanceof PenDrawingObj);
        // The saved picture itself, not just the drawing object, must contain the stroke.
        assertTrue(PageTools.count(PageTools.decode(page.getResultFilePath()), MarkupJobTest::isPenGreen) > 100);

        // The watermark screen opens on the same first page, which already carries the stroke.
        PageTools.tap(Controls.shown(editor.findViewById(R.id.menu_add_watermark)));
        OcrDoodlePicActivity marks = (OcrDoodlePicActivity) PageTools.next(editor);
        PageTools.waitUntil("the watermark bar", () -> marks.findViewById(R.id.id_ll_ocr_edit_watermark_bar) != null
                && marks.findViewById(R.id.id_ll_ocr_edit_watermark_bar).isShown());
        PageTools.tap(Controls.shown(marks.findViewById(R.id.iv_add_watermark)));
        PageTools.waitUntil("the watermark dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.iv_content)).setText("PAID");
        PageTools.touch(PageTools.laidOut(dialog.findViewById(R.id.iv_ok)));
        // Index 0 of the history is expected to be the newest entry, so "PAID" must be first.
        PageTools.waitUntil("the watermark stored", () -> {
            List<WaterMark> history = WatermarkStore.getWatermarkList();
            return history != null && !history.isEmpty() && "PAID".equals(history.get(0).getText());
        });
        PageTools.tap(Controls.shown(marks.findViewById(R.id.tv_bottom_right)));
        PageTools.waitUntil("the page saved", marks::isFinishing);

        // Re-read after the second save; the earlier page object would not reflect the watermark.
        page = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0);
        assertEquals("PAID", page.getPageConfig().getWaterMark().getText());
        Bitmap result = PageTools.decode(page.getResultFilePath());
        // The crop keeps the top half: for 800 rows, rows 0 to 399. The grey range matches the one
        // in AddWatermarkJobTest.
        Bitmap upperHalf = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight() / 2);
        assertTrue(PageTools.count(upperHalf, c -> Color.red(c) < 248 && Color.red(c) > 150) > 100);
        // The stroke saved earlier must survive the watermark save.
        assertTrue(PageTools.count(result, MarkupJobTest::isPenGreen) > 100);
    }

    /**
     * The editor's sign button: a signature drawn from the bar's add button is placed on the page. Keeping a placed
     * signature is for VIP users: a user who buys VIP on the website (the app in the background) and comes back
     * saves the page with it.
     */
    @Test
    public void placedSignatureIsSavedOnceTheUserBoughtVip() throws Exception {
        PageTools.useStandInServer();
        // A single blank page is enough, because only the first drawing object is checked.
        Activity editor = PageTools.editor(PageTools.paper(600, 800));
        PageTools.tap(Controls.shown(editor.findViewById(R.id.menu_sign)));
        OcrDoodlePicActivity activity = (OcrDoodlePicActivity) PageTools.next(editor);
        PageTools.waitUntil("the sign bar", () -> activity.findViewById(R.id.iv_add_sigh) != null
                && activity.findViewById(R.id.iv_add_sigh).isShown());
        PageTools.tap(Controls.shown(activity.findViewById(R.id.iv_add_sigh)));
        AddSignatureActivity add = (AddSignatureActivity) PageTools.next(activity);
        View pad = add.findViewById(R.id.draw_signature_view);
        PageTools.waitUntil("the signature pad laid out", () -> pad.getWidth() > 0);
        // Three points across the pad make one signature stroke before confirming.
        PageTools.drag(pad, pad.getWidth() * 0.2f, pad.getHeight() * 0.5f, pad.getWidth() * 0.5f, pad.getHeight() * 0.3f,
                pad.getWidth() * 0.8f, pad.getHeight() * 0.6f);
        PageTools.tap(Controls.shown(add.findViewById(R.id.tv_confirm_sign)));
        DoodleView doodle = PageTools.find(activity.getWindow().getDecorView(), DoodleView.class);
        // The signature counts as placed once a SignBitmapItem is among the doodle view's items.
        PageTools.waitUntil("the signature placed", () -> doodle.getAllItem().stream().anyMatch(item -> item instanceof SignBitmapItem));

        // VIP is granted on the server, and the activity goes to the background and comes back
        // before the save, matching a purchase made outside the app.
        UserEndpoints.grantVip(UuidUtils.getUuid(), UserVipInfo.VIP_TYPE_YEAR, 30);
        Screens.leaveAndReturn(activity);
        PageTools.tap(Controls.shown(activity.findViewById(R.id.tv_bottom_right)));
        PageTools.waitUntil("the page saved", activity::isFinishing);
        // Expired right after the save, because the server keeps VIP for this device across tests.
        UserEndpoints.expireVip(UuidUtils.getUuid());
        Page page = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0);
        // The placed signature must be stored as the page's first drawing object.
        assertTrue(page.getPageConfig().getDrawingObj().get(0) instanceof SignDrawingObj);
    }

    /** A tap on the page hides the bars and a second tap brings them back, the title's close button with them. */
    @Test
    public void secondTapOnThePageBringsBackTheTitle() throws Exception {
        PageTools.useStandInServer();
        Activity editor = PageTools.editor(PageTools.paper(600, 800));
        PageTools.tap(Controls.shown(editor.findViewById(R.id.menu_brush)));
        OcrDoodlePicActivity pen = (OcrDoodlePicActivity) PageTools.next(editor);
        PageTools.waitUntil("the doodle view", () -> {
            DoodleView view = PageTools.find(pen.getWindow().getDecorView(), DoodleView.class);
            return view != null && view.getWidth() > 0 && view.getSize() > 0;
        });
        DoodleView doodle = PageTools.find(pen.getWindow().getDecorView(), DoodleView.class);
        View close = pen.findViewById(R.id.id_ocr_edit_leftTextView);
        // The close button starts out visible; the first touch on the page must hide it.
        assertTrue(close.isShown());
        PageTools.touch(doodle);
        assertFalse(close.isShown());
        PageTools.touch(doodle);
        // After the second touch restores the bars, touching close must finish the pen screen.
        PageTools.touch(close);
        PageTools.waitUntil("the pen page closed", pen::isFinishing);
    }

    /** A page narrower than 200 pixels takes no watermark: the watermark button only says so. */
    @Test
    public void narrowPageRefusesAWatermark() throws Exception {
        PageTools.useStandInServer();
        // A width of 150 pixels is below the 200-pixel minimum that the test expects the watermark
        // button to enforce.
        Activity editor = PageTools.editor(PageTools.paper(150, 200));
        PageTools.tap(Controls.shown(editor.findViewById(R.id.menu_add_watermark)));
        OcrDoodlePicActivity marks = (OcrDoodlePicActivity) PageTools.next(editor);
        PageTools.waitUntil("the watermark bar", () -> marks.findViewById(R.id.id_ll_ocr_edit_watermark_bar) != null
                && marks.findViewById(R.id.id_ll_ocr_edit_watermark_bar).isShown());
        PageTools.tap(Controls.shown(marks.findViewById(R.id.iv_add_watermark)));
        // The refusal is expected as a toast carrying the minimum-size warning string.
        PageTools.waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(marks.getString(R.string.edit_water_mark_min_size_warning), ShadowToast.getTextOfLatestToast());
        Dialog latest = ShadowDialog.getLatestDialog();
        // Either no dialog has been shown at all, or the latest one is not the watermark text
        // dialog with its iv_content field.
        assertTrue(latest == null || latest.findViewById(R.id.iv_content) == null);
    }
}
