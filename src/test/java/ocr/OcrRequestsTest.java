package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import com.ellevik.scannerhd.scanner.request.entity.BatchOcrUploadResult;
import com.ellevik.scannerhd.scanner.request.entity.OcrAnalyseResult;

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
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import app.net.ResultCallback;
import net.fenbelix.OcrUploader;
import standin.StandInServer;

/**
 * The text tab's two requests as OcrUploader sends them: a page image to batchocr/upload, then its stored
 * name to batchocr/analyse in the language asked, which answers the page's lines; a name the server never
 * stored ends in the failure callback.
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

    @Test
    public void uploadedPageIsRecognized() throws Exception {
        BufferedImage image = new BufferedImage(900, 260, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 900, 260);
        graphics.setColor(Color.BLACK);
        graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 44));
        graphics.drawString("Invoice number 42", 40, 100);
        graphics.drawString("Total paid", 40, 180);
        File page = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        ImageIO.write(image, "png", page);

        OcrUploader.uploadBatchOcr(page, "default", 0, callback());
        String fileName = ((BatchOcrUploadResult) await()).getFile_name();
        OcrUploader.analyseOcr("default", 0, fileName, 0, "ENG", callback());
        assertEquals("[Invoice number 42, Total paid]", String.valueOf(((OcrAnalyseResult) await()).getOcrResultList()));

        OcrUploader.analyseOcr("default", 0, "never-uploaded.jpg", 0, "ENG", callback());
        assertTrue(String.valueOf(answer[0]), String.valueOf(await()).startsWith("failed"));
    }
}
