package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.vp.velrerix.VelreRixActivity;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrActivity;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import account.Screens;
import app.user.UuidUtils;
import standin.UserEndpoints;
import start.Controls;

/**
 * The Word and Excel tabs of CommonOcrActivity, from the page editor's buttons. A user who is not VIP gets the short fake conversion and, on
 * export, the purchase page; a user who buys VIP on the website (the stand-in's grantVip) and comes back to the app gets the .docx built from
 * the recognized pages and the .xlsx merged from each page's table.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordExcelConversionTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScannedPages.useStandInServer(app);
    }

    /** The VIP runs out before the next test (the server keeps it for this device). */
    @After
    public void endVip() {
        UserEndpoints.expireVip(UuidUtils.getUuid());
    }

    /** The page editor's Word or Excel button, on two pages of a small table; a VIP buys it meanwhile. */
    private CommonOcrActivity openTab(int button, boolean vip) throws Exception {
        Activity editor = ScannedPages.editor("Name\tPrice\nApple\t3", "Pear\t5");
        if (vip) {
            UserEndpoints.grantVip(UuidUtils.getUuid(), UserVipInfo.VIP_TYPE_YEAR, 30);
            Screens.leaveAndReturn(editor);
        }
        return ScannedPages.fromEditor(editor, button, CommonOcrActivity.class);
    }

    @Test
    public void wordForANonVipUserEndsOnThePurchasePage() throws Exception {
        CommonOcrActivity activity = openTab(R.id.menu_ocr_word, false);
        ScannedPages.waitFor(() -> activity.findViewById(R.id.ll_export) != null
                && activity.findViewById(R.id.ll_export).isShown(), 30);
        ScannedPages.tap(activity.findViewById(R.id.ll_export));
        ScannedPages.waitFor(() -> {
            Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
            return next != null && VelreRixActivity.class.getName().equals(next.getComponent().getClassName());
        }, 30);
        assertTrue(!new File(app.getCacheDir(), "project_word.docx").exists());
    }

    @Test
    public void wordTabWritesTheDocxOfTheRecognizedPages() throws Exception {
        CommonOcrActivity activity = openTab(R.id.menu_ocr_word, true);
        File docx = new File(app.getCacheDir(), "project_word.docx");
        ScannedPages.waitFor(() -> written(docx), 120);
        try (XWPFDocument document = new XWPFDocument(new FileInputStream(docx));
             XWPFWordExtractor extractor = new XWPFWordExtractor(document)) {
            assertTrue(extractor.getText(), extractor.getText().contains("Apple"));
            assertTrue(extractor.getText(), extractor.getText().contains("Pear"));
        }
        // the screen leaves its loading page for the Word result; its title bar's left control asks before it closes
        ScannedPages.waitFor(() -> activity.findViewById(R.id.ll_export) != null
                && activity.findViewById(R.id.ll_export).isShown(), 30);
        assertTrue(activity.findViewById(R.id.id_browser_scroll_webView).isShown());
        ScannedPages.tap(Controls.shown(activity.findViewById(R.id.leftLayout)));
        Screens.tapInDialog(activity.getString(R.string.confirm));
        ScannedPages.waitFor(activity::isFinishing, 10);
    }

    /** The merged workbook follows the page order; pages whose table failed are left out. */
    @Test
    public void pageUrlsAreMergedInPageOrder() {
        Map<String, String> urls = new HashMap<>();
        urls.put("c", "uC");
        urls.put("a", "uA");
        assertEquals("uA,uC", BatchOcrTask.joinPageUrls(urls, Arrays.asList(new Page("a"), new Page("b"), new Page("c"))));
    }

    /** The editor shows its Excel button in China (a Chinese phone's language). */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void excelTabWritesTheWorkbookMergedFromEachPage() throws Exception {
        CommonOcrActivity activity = openTab(R.id.menu_ocr_excel, true);
        File xlsx = new File(app.getCacheDir(), "project_excel.xlsx");
        ScannedPages.waitFor(() -> written(xlsx), 120);
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(xlsx))) {
            assertEquals(2, workbook.getNumberOfSheets());
            assertEquals("Apple", workbook.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
        }
        // the Excel result page shows the workbook
        ScannedPages.waitFor(() -> activity.findViewById(R.id.id_browser_scroll_webView) != null
                && activity.findViewById(R.id.id_browser_scroll_webView).isShown(), 30);
    }

    /** The file is there and no longer growing (the app downloads it). */
    private static boolean written(File file) {
        long length = file.length();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            return false;
        }
        return length > 0 && length == file.length();
    }
}
