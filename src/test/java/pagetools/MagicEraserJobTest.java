package pagetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.vp.velrerix.VelreRixActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.magic.MagicActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.user.UuidUtils;
import account.Screens;
import standin.StandInServer;
import standin.UserEndpoints;
import ui.ProjectEditCache;
import start.Controls;

/**
 * The page editor's eraser opens MagicActivity on the page, where the user paints over a blot in the middle of the page, the server's inpainting
 * fills it from its surroundings, and the done button keeps the result as the page's picture; that last
 * step is for VIP users, others reach the purchase page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagicEraserJobTest {

    private static boolean isInk(int color) {
        return Color.red(color) < 80;
    }

    /**
     * From the page editor that the album import opens, the eraser on a white page with a black blot at its centre, paints over the blot and erases; a user
     * who buys VIP on the website meanwhile (the app in the background) then comes back to the eraser.
     */
    private static MagicActivity paintOverTheBlotAndErase(boolean buysVip) throws Exception {
        PageTools.useStandInServer();
        Bitmap page = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        canvas.drawRect(260, 392, 340, 408, ink);
        Activity editor = PageTools.editor(page);
        PageTools.tap(Controls.shown(editor.findViewById(R.id.menu_eraser)));
        MagicActivity activity = (MagicActivity) PageTools.next(editor);

        View magic = activity.findViewById(R.id.magic_view);
        PageTools.waitUntil("the page shown", () -> magic.getWidth() > 0
                && PageTools.count(PageTools.drawn(magic), c -> c == Color.WHITE) > 1000);
        float cx = magic.getWidth() / 2f;
        float cy = magic.getHeight() / 2f;
        PageTools.drag(magic, cx - 40, cy, cx - 20, cy, cx, cy, cx + 20, cy, cx + 40, cy);
        assertEquals("Undo", Controls.read((TextView) ((ViewGroup) activity.findViewById(R.id.iv_undo).getParent()).getChildAt(1)));
        View confirm = activity.findViewById(R.id.tv_confirm);
        PageTools.waitUntil("the erase button", confirm::isShown);
        PageTools.tap(Controls.shown(confirm));
        PageTools.waitUntil("the erased picture", () -> activity.findViewById(R.id.bottom_layout).isShown());
        if (buysVip) {
            UserEndpoints.grantVip(UuidUtils.getUuid(), UserVipInfo.VIP_TYPE_YEAR, 30);
            Screens.leaveAndReturn(activity);
        }
        PageTools.tap(Controls.shown(activity.findViewById(R.id.tv_bottom_right)));
        return activity;
    }

    /** The VIP runs out before the next test (the server keeps it for this device). */
    @After
    public void endVip() {
        UserEndpoints.expireVip(UuidUtils.getUuid());
    }

    @Test
    public void vipUserKeepsTheErasedPage() throws Exception {
        MagicActivity activity = paintOverTheBlotAndErase(true);
        PageTools.waitUntil("the page updated", activity::isFinishing);

        Page page = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0);
        assertEquals(1, page.getPageConfig().getContentType());
        Bitmap result = PageTools.decode(page.getResultFilePath());
        assertTrue(PageTools.count(result, MagicEraserJobTest::isInk) < 80 * 16 / 4);
    }

    /** A server that reports success without a picture: the kept page is the page as it was, blot on white paper. */
    @Test
    public void answerWithoutAPictureKeepsThePageAsItWas() throws Exception {
        String inpaint = "scanner_api/image/inpaint";
        StandInServer server = StandInServer.start();
        Field field = StandInServer.class.getDeclaredField("endpoints");
        field.setAccessible(true);
        StandInServer.Endpoint computed = ((Map<String, StandInServer.Endpoint>) field.get(server)).get(inpaint);
        server.on(inpaint, request -> StandInServer.Reply.ok(new HashMap<>()));
        try {
            MagicActivity activity = paintOverTheBlotAndErase(true);
            PageTools.waitUntil("the page updated", activity::isFinishing);
        } finally {
            server.on(inpaint, computed);
        }

        Page page = ProjectEditCache.getPreEditHandler().getDocDetail().getPageList().get(0);
        Bitmap result = PageTools.decode(page.getResultFilePath());
        assertTrue(PageTools.count(result, c -> Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240) > 1000);
        assertTrue(PageTools.count(result, MagicEraserJobTest::isInk) >= 80 * 16 / 4);
    }

    @Test
    public void otherUsersReachThePurchasePage() throws Exception {
        MagicActivity activity = paintOverTheBlotAndErase(false);
        PageTools.waitUntil("the purchase page", () -> PageTools.started(activity, VelreRixActivity.class));
    }
}
