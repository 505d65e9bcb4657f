package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.BatchOcrUploadResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrAnalyseResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrFormResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrMergeResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrWordResult;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.net.ResultCallback;
import app.upload.FileTransfer;
import app.user.UuidUtils;
import net.fenbelix.OcrUploader;
import standin.StandInServer;
import standin.UserEndpoints;

/**
 * The OCR conversions' requests as the app sends them (OcrUploader, FileTransfer): the text tab's upload and
 * analysis of a page, the Word tab's conversion of uploaded pages and the Excel tab's table of each page and
 * their merge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class OcrRequestsTest {

    private final Object[] answer = new Object[1];

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("app_debug_config", Context.MODE_PRIVATE).edit().putInt("server_type_key", 1).commit();
        StandInServer.start();
    }

    private <T> ResultCallback<BaseEntity<T>> callback() {
        return new ResultCallback<BaseEntity<T>>(RuntimeEnvironment.getApplication(), false, true) {
            @Override
            public void onSuccess(BaseEntity<T> entity) {
                answer[0] = entity.getPayload();
            }

            @Override
            public void onRequestFinished(BaseEntity<T> entity) {
                answer[0] = entity == null ? "no answer" : "failed " + entity.getStatus();
            }
        };
    }

    private Object await() throws InterruptedException {
        for (int i = 0; i < 1200 && answer[0] == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        Object result = answer[0];
        answer[0] = null;
        return result;
    }

    /** A page image of two rows; a tab in a row starts the second column. */
    private static File page(String name, String first, String second) throws Exception {
        BufferedImage image = new BufferedImage(1000, 260, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 1000, 260);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 44));
        String[] rows = {first, second};
        for (int r = 0; r < 2; r++) {
            String[] cells = rows[r].split("\t");
            for (int c = 0; c < cells.length; c++) {
                graphics.drawString(cells[c], 40 + 500 * c, 100 + 80 * r);
            }
        }
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "png", page);
        return page;
    }

    @Test
    public void uploadedPageIsRecognized() throws Exception {
        File page = page("page.png", "Invoice number 42", "Total paid");

        OcrUploader.uploadBatchOcr(page, "default", 0, callback());
        String fileName = ((BatchOcrUploadResult) await()).getFile_name();
        OcrUploader.analyseOcr("default", 0, fileName, 0, "ENG", callback());
        assertEquals("[Invoice number 42, Total paid]", String.valueOf(((OcrAnalyseResult) await()).getOcrResultList()));

        OcrUploader.analyseOcr("default", 0, "never-uploaded.jpg", 0, "ENG", callback());
        assertTrue(String.valueOf(answer[0]), String.valueOf(await()).startsWith("failed"));
    }

    /**
     * Word and Excel are refused to a device that is not VIP; for a VIP one the pages' file names make a .docx,
     * each page's table an .xlsx, and the merge one workbook with a sheet a page.
     */
    @Test
    public void wordAndExcelAreBuiltForAVipOnly() throws Exception {
        File first = page("first.png", "Name\tPrice", "Apple\t3");
        File second = page("second.png", "Name\tPrice", "Pear\t5");
        String firstName = FileTransfer.uploadFile(first).body().getPayload().getFile_url();
        String secondName = FileTransfer.uploadFile(second).body().getPayload().getFile_url();
        OcrUploader.recognizeWords(Arrays.asList(firstName, secondName), callback());
        assertEquals("failed 2000101", await());

        UserEndpoints.grantVip(UuidUtils.getUuid(), 5, 30);
        OcrUploader.recognizeWords(Arrays.asList(firstName, secondName), callback());
        OcrWordResult word = (OcrWordResult) await();
        assertTrue(word.getText(), word.getText().contains("Apple") && word.getText().contains("Pear"));
        File docx = new File(RuntimeEnvironment.getApplication().getCacheDir(), "word.docx");
        assertTrue(FileTransfer.downloadFile(word.getUrl(), docx.getAbsolutePath()));
        try (XWPFWordExtractor text = new XWPFWordExtractor(new XWPFDocument(new FileInputStream(docx)))) {
            assertTrue(text.getText(), text.getText().contains("Pear"));
        }

        OcrUploader.analyseForm(first, 0, callback());
        String firstSheet = ((OcrFormResult) await()).getUrl();
        OcrUploader.analyseForm(second, 0, callback());
        String secondSheet = ((OcrFormResult) await()).getUrl();
        OcrUploader.mergeOcrFiles(firstSheet + "," + secondSheet, callback());
        File xlsx = new File(RuntimeEnvironment.getApplication().getCacheDir(), "excel.xlsx");
        assertTrue(FileTransfer.downloadFile(((OcrMergeResult) await()).getUrl(), xlsx.getAbsolutePath()));
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(xlsx))) {
            assertEquals(2, workbook.getNumberOfSheets());
            assertEquals("Pear", workbook.getSheetAt(1).getRow(1).getCell(0).getStringCellValue());
            assertEquals("5", workbook.getSheetAt(1).getRow(1).getCell(1).getStringCellValue());
        }
    }
}
