package pagetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.vp.signature.add.AddSignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.signature.SignatureCache;
import start.Controls;

/**
 * From the page editor's sign button, the sign bar's add button opens AddSignatureActivity, where a drawn
 * signature is saved as a picture into the signature cache; the sign bar lists it and deletes it with its file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureJobTest {

    /** Opens the sign bar from the page editor's sign button. */
    private static Activity signBar() throws Exception {
        PageTools.useStandInServer();
        Activity editor = PageTools.editor(PageTools.paper(600, 800));
        PageTools.tap(Controls.shown(editor.findViewById(R.id.menu_sign)));
        Activity page = PageTools.next(editor);
        PageTools.waitUntil("the sign bar", () -> page.findViewById(R.id.iv_add_sigh) != null
                && page.findViewById(R.id.iv_add_sigh).isShown());
        return page;
    }

    /** Taps the sign bar's add button and returns the page, its signature pad laid out. */
    private static AddSignatureActivity addSignature(Activity page) throws Exception {
        PageTools.tap(Controls.shown(page.findViewById(R.id.iv_add_sigh)));
        AddSignatureActivity add = (AddSignatureActivity) PageTools.next(page);
        PageTools.waitUntil("the signature pad", () -> add.findViewById(R.id.draw_signature_view).getWidth() > 0);
        return add;
    }

    @Test
    public void drawnSignatureIsSavedListedAndDeleted() throws Exception {
        Activity page = signBar();
        AddSignatureActivity add = addSignature(page);
        View pad = add.findViewById(R.id.draw_signature_view);
        float w = pad.getWidth();
        float h = pad.getHeight();
        PageTools.drag(pad, w * 0.2f, h * 0.5f, w * 0.35f, h * 0.3f, w * 0.5f, h * 0.6f, w * 0.7f, h * 0.4f);
        PageTools.tap(Controls.shown(add.findViewById(R.id.tv_confirm_sign)));
        PageTools.waitUntil("the signature saved", add::isFinishing);

        List<Signature> signatures = SignatureCache.loadSignatures();
        assertEquals(1, signatures.size());
        File picture = new File(signatures.get(0).getPath());
        Bitmap saved = PageTools.decode(picture.getPath());
        assertTrue(PageTools.count(saved, c -> Color.alpha(c) > 200) > 50);
        assertTrue(PageTools.count(saved, c -> Color.alpha(c) == 0) > 50);

        RecyclerView rows = page.findViewById(R.id.rv_sign);
        PageTools.waitUntil("the signature listed", () -> rows.isShown() && rows.getChildCount() == 1);
        PageTools.tap(Controls.shown(rows.getChildAt(0).findViewById(R.id.iv_delete)));
        PageTools.tap(Controls.shown(PageTools.laidOut(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos))));
        // The shortened list is stored first, then the picture deleted.
        PageTools.waitUntil("the signature and its picture deleted", () -> SignatureCache.loadSignatures().isEmpty() && !picture.exists());
    }

    @Test
    public void strokeFromThePadsLeftEdgeIsSavedWhole() throws Exception {
        AddSignatureActivity add = addSignature(signBar());
        View pad = add.findViewById(R.id.draw_signature_view);
        float w = pad.getWidth();
        float h = pad.getHeight();
        PageTools.drag(pad, 0, h * 0.5f, w * 0.25f, h * 0.5f, w * 0.5f, h * 0.5f);
        PageTools.tap(Controls.shown(add.findViewById(R.id.tv_confirm_sign)));
        PageTools.waitUntil("the signature saved", add::isFinishing);

        // The stroke spans x 0 to half the pad, so the saved picture is at least that wide.
        Bitmap saved = PageTools.decode(SignatureCache.loadSignatures().get(0).getPath());
        assertTrue(saved.getWidth() + " of " + w, saved.getWidth() >= w * 0.5f);
    }
}
