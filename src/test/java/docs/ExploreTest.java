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
        android.app.Activity a = Robolectric.buildActivity(com.ellevik.scannerhd.scanner.vp.projects.mainprojectlist.MainProjectListActivity.class).setup().get();
        for (int i = 0; i < 10; i++) { ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(100);}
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
