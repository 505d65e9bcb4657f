/*
 * Shows the Excel language choices as a vertical list of checkable rows separated by divider
 * lines. Starting the presenter makes it call showOptions with string resource ids and the initial
 * index. Each row's tap goes to presenter.onOptionSelected, which calls highlightOption to move
 * the check mark, and selectedIndex follows the checked row.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excellanguage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.FilterCheckTypeView;

import java.util.ArrayList;
import java.util.List;

import mvp.Presenter;

/**
 * Excel 语言选择界面
 */
public class ExcelLanguageFragment extends BaseFragment<ExcelLanguagePresenter> implements ExcelLanguageView{
    LinearLayout optionContainer;
    /**
     * Rows are stored in the same order as the string ids, so position i here is option i for
     * highlightOption.
     */
    List<FilterCheckTypeView> optionViews = new ArrayList<>(8);
    int selectedIndex = 0;
    ExcelLanguagePresenter presenter;


    public static ExcelLanguageFragment newInstance() {
        return new ExcelLanguageFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(ExcelLanguagePresenter presenter) {
        this.presenter = presenter;
    }


    private void startPresenter() {
        presenter.start();
    }


    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        //设置内容
        addContentLayout(R.layout.page_select_filter);
        initViews(view);
        initListeners();
        // Started last because showOptions adds rows into optionContainer, which initViews binds.
        startPresenter();
    }

    @Override
    protected void onLeftClick() {
        try {
            // If the fragment is detached, getActivity() returns null and the resulting exception
            // is only printed.
            getActivity().finish();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //初始化视图
    private void initViews(View view) {
        setMidText(R.string.excel_language_mid_str);
        optionContainer = (LinearLayout) view.findViewById(R.id.id_ll_select_filter);
    }

    private void initListeners() {

    }

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showOptions(int[] stringIDs, int selectedIndex) {
        int num = stringIDs.length;
        optionViews.clear();
        for (int i = 0; i < num; i++) {

            FilterCheckTypeView typeView = new FilterCheckTypeView(getHostActivity());
            typeView.setIndex(i);
            typeView.setTextView(getString(stringIDs[i]), "");
            // An index outside 0..length-1 checks no row and leaves this.selectedIndex at its
            // previous value.
            if (selectedIndex == i){
                typeView.setFilterCheck(true);
                this.selectedIndex = i;
            }else{
                typeView.setFilterCheck(false);
            }
            typeView.setmOnFilterViewSelectListener(new FilterCheckTypeView.OnFilterTypeSelectListener() {
                @Override
                public void onFilterTypeSelected(FilterCheckTypeView iv, String selected, int index) {
                    presenter.onOptionSelected(selected, index);
                }
            });
            optionContainer.addView(typeView);
            optionViews.add(typeView);

            // A divider follows every row, including the last; it is edging_size tall and inset on
            // the left by dimen_30_dip.
            View view = new View(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.edging_size));

            layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.dimen_30_dip);

            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(getResources().getColor(R.color.edging_line));

            optionContainer.addView(view);
        }
    }

    @Override
    public void highlightOption(int index) {
        this.selectedIndex = index;
        int count = optionViews.size();
        for (int i = 0; i < count; ++i) {
            // Only the row at index is checked, and an index out of range unchecks every row.
            optionViews.get(i).setFilterCheck(i == index);
        }
    }
}
