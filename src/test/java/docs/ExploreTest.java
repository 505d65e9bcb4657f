package docs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Executors;

import app.biz.BizLocator;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Test
    public void explore() throws Exception {
        final ScannerDocumentPojo doc = new ScannerDocumentPojo();
        doc.setIdentifier("doc1");
        doc.setTitle("Invoice");
        doc.setFolderIdStr("0");
        doc.setCreateTime(100);
        doc.setUpdateTime(200);
        Executors.newSingleThreadExecutor().submit(() -> { BizLocator.getSyncBiz().insert(doc); return null; }).get();
        Executors.newSingleThreadExecutor().submit(() -> app.image3.ProjectDirHelper.createDir(BaseApplication.getInstance(), "0", "Bills")).get();
        DocsApp.start();
        try {
            Object r = DocsApp.inBackground(() -> { app.pagination.PageModel pm = new app.pagination.PageModel(50); pm.setPageToken("0"); pm.setOffset(50); pm.setPageNumber(4);
                return app.image3.ProjectDocHandler.loadScannerDocList(BaseApplication.getInstance(), 50, true, 4, pm).getItems(); });
            System.out.println("XX direct " + r);
        } catch (Throwable t) { t.printStackTrace(System.out); }
        android.app.Activity a = Robolectric.buildActivity(com.ellevik.scannerhd.scanner.vp.projects.mainprojectlist.MainProjectListActivity.class).setup().get();
        for (int i = 0; i < 10; i++) { ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(100);}
        androidx.recyclerview.widget.RecyclerView rv = a.findViewById(com.ellevik.scannerhd.scanner.R.id.recycler_view);
        System.out.println("XX count " + rv.getAdapter().getItemCount() + " h " + rv.getHeight() + " children " + rv.getChildCount());
        print(a.getWindow().getDecorView(), "XX ");
        System.out.println("XX next " + Shadows.shadowOf(a).getNextStartedActivity() + " finishing " + a.isFinishing());
    }

    static void print(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = "";
        try { if (v.getId() > 0) id = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) {}
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
