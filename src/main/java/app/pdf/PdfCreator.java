/*
 * Builds PDF files in the app's PDF directory, either one PDF per row of image paths or one from
 * plain text, and reports each file's path and name through callbacks. Image PDFs are rendered on
 * the Bolts background executor, and results reach the callback on the UI thread through
 * continueWith. createMultiPdfWithProjectDetail turns project details into DocRows that share one
 * page-size index and subtitle. createMultiPdfInternal then renders each row with createOnePdf and
 * keeps only the rows that succeed. createOnePdf opens the iText Document on the first image that
 * loads, sizes every page with getPageRectangle or the image's own size, and centres the scaled
 * image.
 */
package app.pdf;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.RectangleReadOnly;
import com.lowagie.text.pdf.PdfWriter;

import app.file.AppDirs;
import app.file.CollectionUtils;
import app.file.PdfTextWriter;
import logging.Logger;
import app.settings2.AppSettings;
import document.DocItem;
import document.DocRow;

import callback.ListCallback;
import callback.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Task;
import bolts.Continuation;

/**
 * 将图片路径集合或者文本信息生成pdf文件，并且返回文件的绝对路径
 */
public class PdfCreator {
    /**
     * Singleton holding no state of its own; every method works only from its arguments.
     */
    private static PdfCreator instance;

    /**
     * Creates the instance on first use, checking again under the class lock so that two threads
     * do not both construct it.
     */
    public static PdfCreator getInstance() {
        if (null == instance) {
            synchronized (PdfCreator.class) {
                if (null == instance) {
                    instance = new PdfCreator();
                }
            }
        }
        return instance;
    }

    private PdfCreator() {
    }

    /**
     * Rows are rendered one after another on the background executor. A row that yields no PDF is
     * dropped, so three rows with one unusable row give onList with two items. onError(null) is
     * sent for empty input or when no row succeeds.
     */
    private void createMultiPdfInternal(Context context, List<DocRow> docRows, ListCallback callback) {
        if (!CollectionUtils.isNotEmpty(docRows)) {
            Logger.debug("createMultiPdf imgPathList can not be null");
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }
        Task.call(new Callable<List<DocItem>>() {
            @Override
            public List<DocItem> call() {
                List<DocItem> datas = new ArrayList<>();
                for (DocRow docRow : docRows) {
                    DocItem docItem = createOnePdf(context, docRow);
                    if (docItem != null) {
                        datas.add(docItem);
                    }
                }
                return datas;
            }
        }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<List<DocItem>, Object>() {
                    @Override
                    public Object then(Task<List<DocItem>> task) {
                        List<DocItem> datas = task.getResult();
                        if (CollectionUtils.isNotEmpty(datas)) {
                            if (callback != null) {
                                callback.onList(datas);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(null);
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * 通过本地文件生成一个pdf的单一文件
     */
    private static DocItem createOnePdf(Context context, DocRow docRow) {
        // Paths are taken in list order, and empty strings and files missing from disk are skipped
        // with a log, so page order follows the surviving files.
        List<String> imgPathList = docRow.getPaths();
        String pdfFileName = docRow.getDescription();
        String subTitle = docRow.getSubtitle();
        List<String> shareFile = new ArrayList<>();

        for (int i = 0; i < imgPathList.size(); i++) {
            String imgPath = imgPathList.get(i);
            if (!TextUtils.isEmpty(imgPath)) {
                File file = new File(imgPath);
                if (file.exists()) {
                    shareFile.add(file.getAbsolutePath());
                } else {
                    Logger.debug(imgPath + "file is not exists");
                }
            }

        }
        // No usable image means no PDF is written and null is returned.
        if (!CollectionUtils.isNotEmpty(shareFile)) {
            Logger.debug("createOnePdf shareFile为空");
            return null;
        }

        int pageIndex = docRow.getPageIndex();
        // A negative index means the row has no page size of its own, so the app default from
        // AppSettings is used.
        if (pageIndex < 0) {
            pageIndex = AppSettings.getDefaultPdfSize();
        }
        Document document = new Document();
        FileOutputStream fos = null;
        DocItem pdf = null;
        Image img = null;
        try {
            String fileName;
            // Without a description, the name is the current time in milliseconds.
            // FileOutputStream overwrites any existing file with the same name.
            if (TextUtils.isEmpty(pdfFileName)) {
                fileName = System.currentTimeMillis() + ".pdf";
            } else {
                fileName = pdfFileName + ".pdf";
            }
            String localPdfPath = new File(AppDirs.getPdfDir(context), fileName).getAbsolutePath();
            fos = new FileOutputStream(localPdfPath);
            // The writer must be attached before document.open(). The subtitle is handed to
            // PdfTextWriter.setSubtitle on that writer.
            PdfWriter writer = PdfWriter.getInstance(document, fos);
            PdfTextWriter.setSubtitle(writer, subTitle);
            boolean open = false;
            for (int i = 0; i < shareFile.size(); i++) {
                String local = shareFile.get(i);
                // An image that fails to load is skipped, so it drops one page rather than failing
                // the whole PDF.
                try {
                    img = Image.getInstance(local);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        img.setTransparency(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                float width = img.getWidth();
                float height = img.getHeight();
                Rectangle pageSize = getPageRectangle(pageIndex, width, height);
                // A null size means the page matches the image, so a 1200x1600 image gives a
                // 1200x1600-point page with no border.
                if (pageSize == null) {
                    pageSize = new Rectangle(width, height);
                }
                // iText applies page size and margins to the next page begun. The size is
                // therefore set before the first image opens the document, and before each later
                // image starts a new page.
                document.setPageSize(pageSize);
                document.setMargins(0, 0, 0, 0);
                if (!open) {
                    document.open();
                    open = true;
                } else {
                    document.newPage();
                }
                // scaleToFit keeps the aspect ratio. A 2000x1000 image on A4 turned landscape
                // (842x595) scales by min(842/2000, 595/1000) = 0.421 to 842x421, and is then
                // placed at y = (595-421)/2 = 87 to centre it vertically.
                img.scaleToFit(pageSize.getWidth(), pageSize.getHeight());
                img.setAlignment(Image.MIDDLE);
                img.setAbsolutePosition((pageSize.getWidth() - img.getScaledWidth()) / 2, (pageSize.getHeight() - img.getScaledHeight()) / 2);
                document.add(img);
            }
            // When no image loaded, the document was never opened, so null is returned. The
            // finally block still closes the document and the stream.
            if (!open) {
                return null;
            }
            pdf = new DocItem(localPdfPath, fileName);
            // The row's identifier is copied so callers can match each result back to its input
            // row.
            pdf.setIdentifier(docRow.getIdentifier());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Document and stream are closed on every path. A failure while closing is only
            // logged, and a DocItem already built is still returned.
            try {
                document.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return pdf;
    }

    /**
     * Index 0 maps to A4, 2 to A3 and 5 to LEGAL, each turned landscape when the image is wider
     * than tall. Index 4 (LETTER) and index 3 (a fixed 269x162 rectangle) are never turned. Index
     * 1 and unknown values return null. For example, index 0 with a 1600x900 image gives 842x595.
     */
    private static Rectangle getPageRectangle(int pageIndex, float width, float height) {
        // 图片宽大于高时页面横向
        boolean bTurn = false;
        Rectangle pageSize = null;
        switch (pageIndex) {
            case 2:
                bTurn = width > height;
                pageSize = PageSize.A3;
                break;
            case 0:
                bTurn = width > height;
                pageSize = PageSize.A4;
                break;
            case 5:
                bTurn = width > height;
                pageSize = PageSize.LEGAL;
                break;
            case 4:
                pageSize = PageSize.LETTER;
                break;
            case 3:
                pageSize = new RectangleReadOnly(269, 162);
                break;
            case 1:
            default:
                break;
        }
        // bTurn is set only in cases that also assign pageSize, so the swap never reads a null
        // rectangle.
        if (bTurn) {
            return new RectangleReadOnly(pageSize.getHeight(), pageSize.getWidth());
        } else {
            return pageSize;
        }
    }

    /**
     * Each detail becomes one row, with its title used for both DocRow text arguments and
     * digestType passed to createUrlListFromPages. All rows share pageIndex and subtitleTime.
     */
    public void createMultiPdfWithProjectDetail(Context context, List<ProjectDocDetail> datas, String subtitleTime, int digestType, int pageIndex, ListCallback callback) {
        if (!CollectionUtils.isNotEmpty(datas)) {
            Logger.debug("createMultiPdfWithProjectDetail:imgPathList can not be null");
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }

        List<DocRow> docRows = new ArrayList<>();
        for (ProjectDocDetail projectDocDetail : datas) {
            List<String> drawList = projectDocDetail.createUrlListFromPages(digestType);
            DocRow docRow = new DocRow(drawList, projectDocDetail.getTitle(), projectDocDetail.getTitle());
            docRow.setIdentifier(projectDocDetail.getIdentifier());
            docRow.setPageIndex(pageIndex);
            docRow.setSubtitle(subtitleTime);
            docRows.add(docRow);

        }
        createMultiPdfInternal(context, docRows, callback);
    }

    /**
     * Writes the text with PdfTextWriter, using the given password, on the background executor.
     * Unlike the image methods, onResult(path, name) and onError(null) are called directly from
     * that background thread.
     */
    public void createPdfWithString(Context context, String content, String subTitleTime, String fileName,
                                    String password, ResultCallback callback) {
        if (TextUtils.isEmpty(content)) {
            Logger.debug("createPdfWithString content can not be null");
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String pdfFileName;
                if (TextUtils.isEmpty(fileName)) {
                    pdfFileName = System.currentTimeMillis() + ".pdf";
                } else {
                    pdfFileName = fileName + ".pdf";
                }
                String localPdfPath = new File(AppDirs.getPdfDir(context), pdfFileName).getAbsolutePath();
                PdfTextWriter writer = null;
                try {
                    writer = new PdfTextWriter(localPdfPath, password);
                    // writeText's return value replaces writer, so the finally block closes the
                    // instance that writeText returned.
                    writer = writer.writeText(content);
                } catch (IOException | DocumentException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(null);
                    }
                    return false;
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
                if (callback != null) {
                    callback.onResult(localPdfPath, pdfFileName);
                }
                return false;
            }
        }, Task.BACKGROUND_EXECUTOR);
    }

    /**
     * Renders one PDF from the images through createOnePdf on a background thread. A null result,
     * for example when none of the files exist, becomes onError(null) on the UI thread; otherwise
     * the PDF's path and title are delivered there.
     */
    public void createPdfWithImg(Context context, List<String> imgPathList, String title, String description,
                                 int pageIndex, String subtitleTime, ResultCallback callback) {
        if (!CollectionUtils.isNotEmpty(imgPathList)) {
            Logger.debug("createPdfwithImg imgPathList can not be null");
            if (callback != null) {
                callback.onError(null);
            }
            return;
        }
        Task.call(new Callable<DocItem>() {
            @Override
            public DocItem call() {
                DocRow docRow = new DocRow(imgPathList, title, description);
                docRow.setPageIndex(pageIndex);
                docRow.setSubtitle(subtitleTime);
                return createOnePdf(context, docRow);
            }
        }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<DocItem, Object>() {
                    @Override
                    public Object then(Task<DocItem> task) {
                        DocItem docItem = task.getResult();
                        if (docItem == null) {
                            if (callback != null) {
                                callback.onError(null);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(docItem.getPath(), docItem.getTitle());
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }
}
