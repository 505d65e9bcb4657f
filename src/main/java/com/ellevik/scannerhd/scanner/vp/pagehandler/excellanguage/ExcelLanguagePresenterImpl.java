/*
 * On start, gives the view the language names and the initial index. On a tap, it checks that row
 * and posts a CountHolder carrying the index on the default EventBus for subscribers elsewhere.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excellanguage;

import org.greenrobot.eventbus.EventBus;

import app.wrapper.CountHolder;
import excel.ExcelLanguageOptions;
import mvp.BasePresenter;

public class ExcelLanguagePresenterImpl extends BasePresenter<ExcelLanguageView> implements ExcelLanguagePresenter{
    private int selectedIndex = 0;
    private ExcelLanguageOptions options;

    public ExcelLanguagePresenterImpl(ExcelLanguageView view , int selected) {
        super(view);
        selectedIndex = selected;
        this.options = new ExcelLanguageOptions();
    }

    @Override
    public void onOptionSelected(String text, int index) {
        view.highlightOption(index);
        EventBus.getDefault().post(new CountHolder(index));
    }

    @Override
    public void start() {
        super.start();

        view.showOptions(options.getLanguageShowNameIds(), selectedIndex);
    }
}
