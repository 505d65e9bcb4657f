/*
 * Builds the toolbox's flat list: three section headers, each followed by its tools, where some
 * tools appear only under a locale or vendor check. Each entry is a ToolItem whose title is
 * resolved from string resources through the application context. Every tool also carries an icon
 * drawable and an integer type code. ImportPresenter calls buildToolList in start and passes the
 * result to its view.
 */
package toolbox;

import android.content.Context;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;

import app.file.LocaleInfo;
import sysconfig.SystemConfigManager;

import java.util.ArrayList;
import java.util.List;

public class ToolListBuilder {

    /**
     * Application context, used only to resolve titles, so the builder does not hold an activity.
     */
    private Context context;

    public ToolListBuilder() {
        this.context = BaseApplication.getInstance();
    }

    /**
     * True when the locale check reports China; this gates the idCard and removewatermark entries.
     */
    private boolean isFeatureEnabled() {
        return LocaleInfo.isInChina(BaseApplication.getInstance());
    }

    public List<ToolItem> buildToolList() {
        // Headers set section to 1 and a title only; their icon and type stay 0.
        ToolItem section1 = new ToolItem();
        section1.setSection(1);
        section1.setTitle(context.getResources().getString(R.string.str_section_scan));

        ToolItem section2 = new ToolItem();
        section2.setSection(1);
        section2.setTitle(context.getResources().getString(R.string.str_section_document));

        ToolItem section3 = new ToolItem();
        section3.setSection(1);
        section3.setTitle(context.getResources().getString(R.string.str_section_aitool));

        // Each tool gets a distinct type code from 0 to 14, and the codes do not follow list
        // order; e.g. multi is 3 but comes right after import, which is 0.
        ToolItem import_ = new ToolItem();
        import_.setTitle(context.getResources().getString(R.string.tool_import));
        import_.setIcon(R.drawable.toolbox_import);
        import_.setType(0);

        ToolItem removewatermark = new ToolItem();
        removewatermark.setTitle(context.getResources().getString(R.string.str_removewatermark));
        removewatermark.setIcon(R.drawable.toolbox_remove_watermark);
        removewatermark.setType(13);

        ToolItem add_watermark = new ToolItem();
        add_watermark.setTitle(context.getResources().getString(R.string.str_add_watermark));
        add_watermark.setIcon(R.drawable.toolbox_add_watermark);
        add_watermark.setType(14);

        ToolItem ocr = new ToolItem();
        ocr.setTitle(context.getResources().getString(R.string.tool_ocr));
        ocr.setIcon(R.drawable.toolbox_ocr);
        ocr.setType(1);

        ToolItem idCard = new ToolItem();
        idCard.setTitle(context.getResources().getString(R.string.too_id_card));
        idCard.setIcon(R.drawable.toolbox_id_card_scan);
        idCard.setType(2);

        ToolItem excel = new ToolItem();
        excel.setTitle(context.getResources().getString(R.string.too_excel));
        excel.setIcon(R.drawable.toolbox_excel);
        excel.setType(4);

        ToolItem multi = new ToolItem();
        multi.setTitle(context.getResources().getString(R.string.too_multi));
        multi.setIcon(R.drawable.toolbox_multi_scan);
        multi.setType(3);

        ToolItem qrCode = new ToolItem();
        qrCode.setTitle(context.getResources().getString(R.string.too_qr_code));
        qrCode.setIcon(R.drawable.toolbox_qrcode);
        qrCode.setType(5);

        ToolItem capScreen = new ToolItem();
        capScreen.setTitle(context.getResources().getString(R.string.capture_screen));
        capScreen.setIcon(R.drawable.toolbox_capture_screen);
        capScreen.setType(6);

        ToolItem ocrTranslation = new ToolItem();
        ocrTranslation.setTitle(context.getResources().getString(R.string.tools_translation));
        ocrTranslation.setIcon(R.drawable.tool_box_translation);
        ocrTranslation.setType(9);

        ToolItem zenroFen = new ToolItem();
        zenroFen.setTitle(context.getResources().getString(R.string.str_ai_gallery));
        zenroFen.setIcon(R.drawable.tool_box_ai_gallery);
        zenroFen.setType(12);

        ToolItem mergeFile = new ToolItem();
        mergeFile.setTitle(context.getResources().getString(R.string.scanner_merge_file));
        mergeFile.setIcon(R.drawable.toolbox_merge_files);
        mergeFile.setType(7);

        ToolItem wipe_writing = new ToolItem();
        wipe_writing.setTitle(context.getResources().getString(R.string.toolbox_wipe_writing));
        wipe_writing.setIcon(R.drawable.toolbox_wipe_writing);
        wipe_writing.setType(8);

        ToolItem import_pdf_ = new ToolItem();
        import_pdf_.setTitle(context.getResources().getString(R.string.str_import_pdf));
        import_pdf_.setIcon(R.drawable.toolbox_pdf_import);
        import_pdf_.setType(10);

        ToolItem file_split = new ToolItem();
        file_split.setTitle(context.getResources().getString(R.string.scanner_split_file));
        file_split.setIcon(R.drawable.toolbox_file_split);
        file_split.setType(11);

        // Insertion order is the display order of the flat list, so each header is added
        // immediately before its group.
        List<ToolItem> toolItems = new ArrayList<>();

        toolItems.add(section1);
        toolItems.add(import_);
        toolItems.add(multi);
        // isFeatureEnabled is evaluated again at each call; outside China the scan group holds
        // only import and multi.
        if (isFeatureEnabled()) toolItems.add(idCard);

        toolItems.add(section2);
        toolItems.add(import_pdf_);
        // Same locale gate; the document group keeps import PDF, add watermark, split and merge
        // either way.
        if (isFeatureEnabled()) toolItems.add(removewatermark);
        toolItems.add(add_watermark);
        toolItems.add(file_split);
        toolItems.add(mergeFile);

        toolItems.add(section3);
        // Vendor gate, independent of locale; when it is off, the AI group begins with ocr.
        if (SystemConfigManager.isVendorFeatureTwo()) toolItems.add(zenroFen);
        toolItems.add(ocr);
        toolItems.add(wipe_writing);
        toolItems.add(ocrTranslation);
        toolItems.add(capScreen);
        toolItems.add(qrCode);

        // Returns 17 entries when both gates pass and 14 when neither does: 3 headers plus 11
        // tools that are always present.
        return toolItems;
    }
}
