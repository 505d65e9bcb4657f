/*
 * Builds the equity detail rows from string and drawable resources and returns the type given at
 * construction. getEquityItems resolves text through the attached view's getContext2, so it
 * returns null while no view is attached. Each call creates a fresh list of nine EquityItem
 * objects in a fixed order, each pairing a title, a description and one of the drawables
 * equity_detail_1 to equity_detail_9. The equity type is only stored and returned; it does not
 * change which items are built.
 */
package app.equity;

import android.content.Context;

import com.ellevik.scannerhd.core.R;

import java.util.ArrayList;
import java.util.List;

import mvp.BasePresenter;

public class EquityDetailPresenter extends BasePresenter<EquityDetailView> implements EquityDetailContract{

    /**
     * Set by the caller and returned by getEquityType as is; no range is checked here.
     */
    private int equityType;
    public EquityDetailPresenter(EquityDetailView view, int equityType) {
        super(view);
        this.equityType = equityType;
    }

    @Override
    public List<EquityItem> getEquityItems() {

        // Without an attached view there is no Context for resource lookups, so callers must
        // handle a null list, for example before passing it to EquityDetailAdapter, whose
        // constructor cannot take null.
        if (!isViewAttached()) {
            return null;
        }

        Context context = view.getContext2();
        // The order of the additions below is the display order, because the adapter binds rows by
        // list index: the first item built is row 0 and the last is row 8.
        List<EquityItem> items = new ArrayList<>();
        EquityItem cloudItem = new EquityItem();
        String cloudTip = context.getResources().getString(R.string.str_vip_detail_cloud_tip);
        String cloudTitle = context.getResources().getString(R.string.str_vip_detail_cloud);
        cloudItem.setDescription(cloudTip);
        cloudItem.setTitle(cloudTitle);
        cloudItem.setImageRes(R.drawable.equity_detail_1);
        items.add(cloudItem);

        EquityItem pdfwordItem = new EquityItem();
        String pdfwordTip = context.getResources().getString(R.string.str_vip_detail_pdfword_tip);
        String pdfwordTitle = context.getResources().getString(R.string.str_vip_detail_pdfword);
        pdfwordItem.setDescription(pdfwordTip);
        pdfwordItem.setTitle(pdfwordTitle);
        pdfwordItem.setImageRes(R.drawable.equity_detail_2);
        items.add(pdfwordItem);

        // Not every title comes from a str_vip_detail resource: this one and the pdf and text
        // items below use other string resources.
        EquityItem excelItem = new EquityItem();
        String excelTip = context.getResources().getString(R.string.str_vip_detail_excel_tip);
        String excelTitle = context.getResources().getString(R.string.smart_recognize_excel);
        excelItem.setDescription(excelTip);
        excelItem.setTitle(excelTitle);
        excelItem.setImageRes(R.drawable.equity_detail_3);
        items.add(excelItem);


        EquityItem writingItem = new EquityItem();
        String writingTip = context.getResources().getString(R.string.str_vip_detail_writing_tip);
        String writingTitle = context.getResources().getString(R.string.str_vip_detail_writing);
        writingItem.setDescription(writingTip);
        writingItem.setTitle(writingTitle);
        writingItem.setImageRes(R.drawable.equity_detail_4);
        items.add(writingItem);

        EquityItem pdfItem = new EquityItem();
        String pdfTip = context.getResources().getString(R.string.str_vip_detail_pdf_tip);
        String pdfTitle = context.getResources().getString(R.string.str_pdf_tool);
        pdfItem.setDescription(pdfTip);
        pdfItem.setTitle(pdfTitle);
        pdfItem.setImageRes(R.drawable.equity_detail_5);
        items.add(pdfItem);

        EquityItem textItem = new EquityItem();
        String textTip = context.getResources().getString(R.string.str_vip_detail_text_tip);
        String textTitle = context.getResources().getString(R.string.smart_recognize_ocr);
        textItem.setDescription(textTip);
        textItem.setTitle(textTitle);
        textItem.setImageRes(R.drawable.equity_detail_6);
        items.add(textItem);

        EquityItem filterItem = new EquityItem();
        String filterTip = context.getResources().getString(R.string.str_vip_detail_filter_tip);
        String filterTitle = context.getResources().getString(R.string.str_vip_detail_filter);
        filterItem.setDescription(filterTip);
        filterItem.setTitle(filterTitle);
        filterItem.setImageRes(R.drawable.equity_detail_7);
        items.add(filterItem);

        EquityItem hdItem = new EquityItem();
        String hdTip = context.getResources().getString(R.string.str_vip_detail_hd_tip);
        String hdTitle = context.getResources().getString(R.string.str_vip_detail_hd);
        hdItem.setDescription(hdTip);
        hdItem.setTitle(hdTitle);
        hdItem.setImageRes(R.drawable.equity_detail_8);
        items.add(hdItem);

        EquityItem ocrItem = new EquityItem();
        String ocrTip = context.getResources().getString(R.string.str_vip_detail_ocr_tip);
        String ocrTitle = context.getResources().getString(R.string.str_vip_detail_ocr);
        ocrItem.setDescription(ocrTip);
        ocrItem.setTitle(ocrTitle);
        ocrItem.setImageRes(R.drawable.equity_detail_9);
        items.add(ocrItem);

        return items;
    }

    /**
     * Returns the value fixed in the constructor; unlike getEquityItems, it does not depend on
     * whether a view is attached.
     */
    @Override
    public int getEquityType() {
        return equityType;
    }

}
