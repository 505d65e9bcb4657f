package aigallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.startpage.StartPageActivity;
import com.zenvivo.zenrofen.R;
import com.zenvivo.zenrofen.vp.aigalleryhomepage.ZenroFenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.file.ClickUtils;
import debug.ServerTypeHolder;
import standin.ConfigEndpoints;
import standin.StandInServer;
import sysconfig.SystemConfigManager;

/**
 * The AI gallery from the toolbox tab, once the operator turned it on: a picture from the album starts a
 * generation, the 10-second status poll lists its results, and one result is saved to the album.
 */
@RunWith(RobolectricTestRunner.class)
public class AiGalleryJobTest {

    @After
    public void turnTheGalleryOff() {
        ConfigEndpoints.disableFeature(8192);
    }

    @Test
    public void aPictureIsAnimatedListedAndSavedToTheAlbum() throws Exception {
        ServerTypeHolder.setServerType(1);
        ConfigEndpoints.enableFeature(8192);
        StandInServer.start();
        Activity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null, 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        idleUntil(SystemConfigManager::isVendorFeatureTwo, 5);

        main.findViewById(com.ellevik.scannerhd.scanner.R.id.navigation_toolbox).performClick();
        idleUntil(() -> main.findViewById(com.ellevik.scannerhd.scanner.R.id.rv_tools) != null, 5);
        // The app drops a tap within a second of the last one, kept process-wide: an earlier test's tap is forgotten
        // as in a new process.
        ClickUtils.lastClickTime = 0;
        RecyclerView tools = main.findViewById(com.ellevik.scannerhd.scanner.R.id.rv_tools);
        layOut(tools);
        clickRow(find(tools, main.getString(R.string.str_ai_gallery)));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ZenroFenActivity.class.getName(), opened.getComponent().getClassName());
        Activity aiGallery = Robolectric.buildActivity(ZenroFenActivity.class, opened).setup().get();

        // The styles come from the server (their lists repeat them endlessly).
        RecyclerView styles = aiGallery.findViewById(R.id.rv_ai_gallery);
        idleUntil(() -> styles.getAdapter().getItemCount() > 0, 5);

        File picture = new File(aiGallery.getCacheDir(), "cat.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        aiGallery.findViewById(R.id.tv_ai_gallery_generate).performClick();
        Intent picker = shadowOf(aiGallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(aiGallery).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        View generating = aiGallery.findViewById(R.id.ll_ai_gallery_generating);
        idleUntil(() -> generating.getVisibility() == View.VISIBLE, 5);

        // The stand-in takes 3 s; the next poll, 10 s after the first, lists a date row and one result a style, and
        // its status answer (a request of its own, which may come after the list's) hides the indicator.
        RecyclerView history = aiGallery.findViewById(R.id.rv_ai_gallery_history);
        idleUntil(() -> history.getAdapter().getItemCount() == 5 && generating.getVisibility() == View.GONE, 20);

        layOut(history);
        history.findViewHolderForAdapterPosition(1).itemView.performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        String saved = aiGallery.getString(R.string.save_image_tip_success);
        // The app's toasts carry their own text view.
        idleUntil(() -> ShadowToast.getLatestToast() != null && find(ShadowToast.getLatestToast().getView(), saved) != null, 5);
        File[] downloaded = new File(aiGallery.getFilesDir(), "ai_gallery").listFiles();
        assertEquals(1, downloaded.length);
        assertTrue(new File(downloaded[0], downloaded[0].getName() + ".jpg").length() > 0);
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, while background tasks run. */
    static void idleUntil(Callable<Boolean> condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 40 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.call());
    }

    /** Lays the whole list out, as a user scrolls through it. */
    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    private static void clickRow(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
