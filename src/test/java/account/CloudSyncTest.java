/*
 * Signs in, then drives the cloud settings screen: one test seeds a package on the server for the
 * account and checks that a manual sync brings it into the local documents, the other saves a
 * local document and checks that the sync uploads its page byte for byte. Local documents are read
 * through BizLocator's sync biz and written through ProjectDocHandler, each on a single-thread
 * executor whose result is awaited with get().
 */
package account;

import static account.Screens.idleUntil;
import static account.Screens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.cloudservices.CloudServicesActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import app.biz.BizLocator;
import app.image3.PageUtils;
import app.image3.ProjectDocHandler;
import app.cloudsync2.CloudProjectDownloadPresenter;
import standin.CloudEndpoints;
import start.Controls;
import user.UserManager;

/**
 * The cloud settings screen (which the settings tab's cloud row opens for a signed-in user) shows the
 * disk's use, changes the sync mode, and a manual sync brings the account's documents from the server and
 * takes this device's up.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    @Rule
    public final Screens.SignedOutDevice device = new Screens.SignedOutDevice();

    /**
     * A 60 by 80 white JPEG; the upload test compares the server's bytes against a fresh call, so
     * it relies on the same bitmap encoding to the same bytes each time.
     */
    private static byte[] page() {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static List<ScannerDocumentPojo> documents() throws Exception {
        // A null from findAll counts as no documents, so the stream in the waiting condition never
        // throws.
        List<ScannerDocumentPojo> all = Executors.newSingleThreadExecutor().submit(() -> BizLocator.getSyncBiz().findAll()).get();
        return all == null ? Collections.emptyList() : all;
    }

    @Test
    public void diskInfoSyncModeAndManualSync() throws Exception {
        MainActivity main = Screens.signIn("3125550177");
        String usercode = UserManager.getInstance().getUserCode();
        // One package titled Lease, with one page, is put under this user before the cloud screen
        // opens.
        CloudEndpoints.putPackage(usercode, "Lease", Collections.singletonList(page()));

        CloudServicesActivity cloud = Screens.open(main, Controls.shown(Screens.settingsRow(main, R.id.layout_cloud_services)), CloudServicesActivity.class);
        TextView space = cloud.findViewById(R.id.space_info_tv);
        // Disk use arrives after a request, so any non-empty text is awaited.
        idleUntil(() -> space.getText().length() > 0);

        tap(cloud.findViewById(R.id.rl_cloud_sync));
        Screens.tapInDialog(cloud.getString(R.string.str_cloud_state_open));
        // Choosing the open option sets the sync mode to 1 and shows the same string as the row's
        // description.
        assertEquals(1, CloudProjectDownloadPresenter.getSyncMode());
        assertEquals(cloud.getString(R.string.str_cloud_state_open), ((TextView) cloud.findViewById(R.id.tv_cloud_sync_des)).getText().toString());

        tap(cloud.findViewById(R.id.layout_scanner_diver_login));
        // The manual sync row is tapped; the seeded Lease package must come down as a local
        // document.
        idleUntil(() -> documents().stream().anyMatch(d -> "Lease".equals(d.getTitle())));
        // At least one, not exactly one, since the sync may also upload documents of this device.
        assertTrue(CloudEndpoints.packageIds(usercode).size() >= 1);
    }

    /** A document scanned on this device goes up to the account's disk with a manual sync. */
    @Test
    public void manualSyncUploadsLocalDocument() throws Exception {
        MainActivity main = Screens.signIn("3125550178");
        String usercode = UserManager.getInstance().getUserCode();
        Context context = RuntimeEnvironment.getApplication();
        Page page = PageUtils.newPage(context, null, "default", null);
        // The content, result and origin files must each exist with page bytes, so parent
        // directories are made first.
        for (String path : new String[]{page.getContentFilePath(), page.getResultFilePath(), page.getOriginFilePath()}) {
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), page());
        }
        List<Page> pages = Collections.singletonList(page);
        // The pre-edit detail titled Invoice wraps the one page; addPagesFromPreEdit stores it,
        // and its identifier is the id the server's pages are looked up by.
        ProjectDocDetail preEdit = ProjectDocHandler.createProjectDetail(context, pages, "pre_edit", "Invoice", null);
        String id = Executors.newSingleThreadExecutor()
                .submit(() -> ProjectDocHandler.addPagesFromPreEdit(context, pages, null, preEdit, false)).get().getIdentifier();

        CloudServicesActivity cloud = Screens.open(main, Controls.shown(Screens.settingsRow(main, R.id.layout_cloud_services)), CloudServicesActivity.class);
        tap(cloud.findViewById(R.id.layout_scanner_diver_login));
        // Exactly one page must reach the server under that id before its bytes are compared.
        idleUntil(() -> CloudEndpoints.pages(usercode, id).size() == 1);
        assertArrayEquals(page(), CloudEndpoints.pages(usercode, id).get(0));
    }
}
