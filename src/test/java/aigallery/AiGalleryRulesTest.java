/*
 * Two rules of the AI gallery are checked here, each one apart from the other. First, a file that
 * is not a picture, returned from the picker, ends in the network-error toast with the generating
 * indicator hidden. Second, HistoryAdapter is fed parsed server JSON directly, with no screen or
 * server. Its rows are a date row followed by one row per result, and a click on a finished row
 * hands on the finished results only, with the clicked row's index among them.
 */
package aigallery;

import static aigallery.AiGalleryJobTest.find;
import static aigallery.AiGalleryJobTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvivo.zenrofen.R;
import com.zenvivo.zenrofen.http.entity.ZenroFenResult;
import com.zenvivo.zenrofen.vp.aigalleryhomepage.ZenroFenActivity;
import com.ellevik.scannerhd.scanner.vp.startpage.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ai.history.HistoryAdapter;
import debug.ServerTypeHolder;
import standin.StandInServer;

/**
 * The rules the AI gallery rests on: a picture the server cannot read starts no generation, and a history row
 * hands on its place among its generation's finished results, a row still generating taking no tap.
 */
@RunWith(RobolectricTestRunner.class)
public class AiGalleryRulesTest {

    @Test
    public void anUnreadablePictureStartsNoGeneration() throws Exception {
        ServerTypeHolder.setServerType(1);
        StandInServer.start();
        // The start page is only built here, not followed on, before the gallery screen is opened
        // directly.
        Robolectric.buildActivity(StartPageActivity.class).setup();
        Activity aiGallery = Robolectric.buildActivity(ZenroFenActivity.class).setup().get();
        File broken = new File(aiGallery.getCacheDir(), "broken.png");
        Files.write(broken.toPath(), "not a picture".getBytes());

        aiGallery.findViewById(R.id.tv_ai_gallery_generate).performClick();
        Intent picker = shadowOf(aiGallery).getNextStartedActivity();
        shadowOf(aiGallery).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        String error = aiGallery.getString(R.string.network_err);
        // The app's toast carries its own text view, so the error text is searched for inside that
        // view, for up to 5 seconds.
        idleUntil(() -> ShadowToast.getLatestToast() != null && find(ShadowToast.getLatestToast().getView(), error) != null, 5);
        // The indicator stays hidden, so no generation is shown as started.
        assertEquals(View.GONE, aiGallery.findViewById(R.id.ll_ai_gallery_generating).getVisibility());
    }

    @Test
    public void historyRowsCountOnlyFinishedResults() {
        // There is one date group holding three results. Item 1 and item 3 have status 0 and a
        // result image, and item 2 has status 1 and no image.
        List<ZenroFenResult> results = new Gson().fromJson("[{\"created_at\":\"2026-12-16\",\"animate_result\":["
                + "{\"item_id\":\"1\",\"status\":0,\"result_img\":\"a.png\"},{\"item_id\":\"2\",\"status\":1},"
                + "{\"item_id\":\"3\",\"status\":0,\"result_img\":\"c.png\"}]}]", new TypeToken<List<ZenroFenResult>>() { }.getType());
        HistoryAdapter adapter = new HistoryAdapter();
        List<Object> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((position, item, imageList, clickPosition) -> {
            clicked.add(item.getItem_id());
            clicked.add(imageList.size());
            clicked.add(clickPosition);
        });
        adapter.setResults(results);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // A date row, then the three results.
        assertEquals(4, adapter.getItemCount());
        // Position 2 is item 2, the row with status 1.
        RecyclerView.ViewHolder generating = adapter.createViewHolder(parent, adapter.getItemViewType(2));
        adapter.bindViewHolder(generating, 2);
        // A row that is still generating gets no click listener, so a tap on it does nothing.
        assertFalse(generating.itemView.hasOnClickListeners());
        assertEquals(View.VISIBLE, generating.itemView.findViewById(R.id.ll_generating).getVisibility());
        RecyclerView.ViewHolder last = adapter.createViewHolder(parent, adapter.getItemViewType(3));
        adapter.bindViewHolder(last, 3);
        last.itemView.performClick();
        // Item 3 is handed on with a list of 2 images, items 1 and 3, and index 1 in that list,
        // because item 2 is skipped.
        assertEquals(List.of("3", 2, 1), clicked);
    }
}
