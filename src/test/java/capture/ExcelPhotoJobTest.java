package capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.excel.ExcelPicActivity;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import app.file.AppDirs;
import app.user.UuidUtils;
import standin.UserEndpoints;

/**
 * J25, Excel from a photo: the toolbox's Excel tool opens the camera in its Excel mode; the picture of a
 * printed table leads to ExcelPicActivity, whose recognize button (for a VIP user) has the server read the
 * table and downloads the workbook.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Scans.PageCamera.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ExcelPhotoJobTest {

    @Before
    public void setUp() throws Exception {
        Scans.setUp();
        // the camera sees a printed table on the page
        Scans.print = canvas -> {
            Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
            ink.setColor(Color.BLACK);
            ink.setTextSize(80);
            canvas.drawText("Name", 300, 400, ink);
            canvas.drawText("Price", 680, 400, ink);
            canvas.drawText("Apple", 300, 560, ink);
            canvas.drawText("3", 680, 560, ink);
        };
        UserEndpoints.grantVip(UuidUtils.getUuid(), 5, 30);
    }

    @After
    public void tearDown() {
        Scans.closeAll();
    }

    private static void tap(android.view.View view) throws InterruptedException {
        Thread.sleep(1050);
        ShadowLooper.idleMainLooper(1050, TimeUnit.MILLISECONDS);
        view.performClick();
    }

    @Test
    public void aPhotoOfATableBecomesAWorkbook() throws Exception {
        MainActivity main = Scans.open(MainActivity.class, Scans.mainScreen(), false);
        // the toolbox's Excel tool
        CaptureActivity.startCaptureInFolderById(main, 13, "0", 3);
        Activity capture = Scans.next(main);
        Scans.waitUntil("the preview", () -> Scans.find(capture.getWindow().getDecorView(), android.view.SurfaceView.class) != null);
        Scans.showPreview(capture);
        tap(capture.findViewById(R.id.btn_take_picture));
        Scans.waitUntil("the Excel page", () -> shadowOf(capture).peekNextStartedActivity() != null);
        Activity excel = Scans.next(capture);
        assertEquals(ExcelPicActivity.class, excel.getClass());

        File ocrDir = AppDirs.getOcrDir(RuntimeEnvironment.getApplication());
        tap(excel.findViewById(R.id.rightLayout));
        Scans.waitUntil("the workbook", () -> {
            File[] files = ocrDir.listFiles((dir, name) -> name.endsWith(".xls"));
            return files != null && files.length == 1 && files[0].length() > 0;
        });
        File workbook = ocrDir.listFiles((dir, name) -> name.endsWith(".xls"))[0];
        Scans.pause(500);
        StringBuilder cells = new StringBuilder();
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(workbook))) {
            for (Row row : book.getSheetAt(0)) {
                row.forEach(cell -> cells.append(new DataFormatter().formatCellValue(cell)).append(' '));
            }
        }
        assertTrue(cells.toString(), cells.toString().contains("Apple"));
    }
}
