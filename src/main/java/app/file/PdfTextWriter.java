package app.file;

import android.text.TextUtils;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes plain text into a new PDF file, locked with a password when one is given.
 */
public class PdfTextWriter {
    private final Document document = new Document();

    public PdfTextWriter(String path, String password) throws IOException, DocumentException {
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(path));
        setSubtitle(writer, password);
        document.open();
    }

    /**
     * Each line of the text becomes one paragraph.
     */
    public PdfTextWriter writeText(String content) throws DocumentException {
        for (String line : content.split("\n", -1)) {
            document.add(new Paragraph(line));
        }
        return this;
    }

    public void close() {
        document.close();
    }

    /**
     * Locks the PDF with the password that the share sheet hands on as the row's subtitle; an
     * empty one leaves the file open. Must come before the document is opened.
     */
    public static void setSubtitle(PdfWriter writer, String password) throws DocumentException {
        if (!TextUtils.isEmpty(password)) {
            byte[] bytes = password.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            writer.setEncryption(bytes, bytes, PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY,
                    PdfWriter.STANDARD_ENCRYPTION_128);
        }
    }
}
