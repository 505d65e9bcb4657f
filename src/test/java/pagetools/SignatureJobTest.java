package pagetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.vp.signature.add.AddSignatureActivity;
import com.ellevik.scannerhd.scanner.vp.signature.list.SignatureListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import app.signature.SignatureCache;

/**
 * J18: a signature drawn on AddSignatureActivity is saved as a picture into the signature cache; the list
 * screen shows it and deletes it with its file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureJobTest {

    @Test
    public void drawnSignatureIsSavedListedAndDeleted() throws Exception {
        PageTools.startApp();
        AddSignatureActivity add = Robolectric.buildActivity(AddSignatureActivity.class).setup().get();
        View pad = add.findViewById(R.id.draw_signature_view);
        PageTools.waitUntil("the signature pad", () -> pad.getWidth() > 0);
        float w = pad.getWidth();
        float h = pad.getHeight();
        PageTools.drag(pad, w * 0.2f, h * 0.5f, w * 0.35f, h * 0.3f, w * 0.5f, h * 0.6f, w * 0.7f, h * 0.4f);
        PageTools.tap(add.findViewById(R.id.tv_confirm_sign));
        PageTools.waitUntil("the signature saved", add::isFinishing);

        List<Signature> signatures = SignatureCache.loadSignatures();
        assertEquals(1, signatures.size());
        File picture = new File(signatures.get(0).getPath());
        Bitmap saved = PageTools.decode(picture.getPath());
        assertTrue(PageTools.count(saved, c -> Color.alpha(c) > 200) > 50);
        assertTrue(PageTools.count(saved, c -> Color.alpha(c) == 0) > 50);

        SignatureListActivity list = Robolectric.buildActivity(SignatureListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        PageTools.waitUntil("the signature listed", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        PageTools.waitUntil("the row laid out", () -> rows.getChildCount() == 1);
        PageTools.tap(rows.getChildAt(0).findViewById(R.id.btn_menu_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        PageTools.tap(confirm.findViewById(R.id.btn_pos));
        PageTools.waitUntil("the signature deleted", () -> SignatureCache.loadSignatures().isEmpty());
        assertFalse(picture.exists());
    }
}
