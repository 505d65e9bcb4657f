/*
 * A settings page that lists colour filters as checkable rows and reports filter changes to
 * analytics. The attached presenter calls showFilterList to build one row per filter type, leaving
 * out the AI filter. A tapped row goes to presenter.selectFilter, and setSelectedFilter then logs
 * the change and moves the check mark. attachPresenter must run before initContent, because
 * initContent starts the presenter right away.
 */
package com.ellevik.scannerhd.scanner.vp.setting.filter;

import filtersetting.CaptureGuideHelper;
import filtersetting.CaptureOverlayHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import analytics.labels.AnalysisManager;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;
import com.ellevik.scannerhd.scanner.view.FilterCheckTypeView;

import app.file.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mvp.Presenter;

public class SelectFilterFragment extends BaseFragment<CaptureOverlayHelper> implements CaptureGuideHelper {

    LinearLayout filterContainer;
    /**
     * Holds only the rows that were added, so positions here can differ from positions in the
     * filterTypes array when the AI filter is skipped.
     */
    List<FilterCheckTypeView> filterViews = new ArrayList<>(5);
    /**
     * Position in filterViews of the checked row; it is read as the "from" value before
     * setSelectedFilter changes it.
     */
    int selectedIndex = 0;

    CaptureOverlayHelper presenter;

    /**
     * Turns a row's filter type into a short analytics code. An index outside filterViews, or an
     * unknown type, gives "none". For example, "gray_scale" becomes "gray".
     */
    private String getFilterCode(int index) {
        if (!CollectionUtils.isValidIndex(index, filterViews)) {
            return "none";
        }
        String itemFilterType = filterViews.get(index).getmFilterType();
        switch (itemFilterType) {
            case "enhance":
                return "enh";
            case "deinking":
                return "print";
            case "black_white":
                return "bw";
            case "gray_scale":
                return "gray";
            case "enhance2":
                return "enh2";
            default:
                return "none";
        }
    }

    /**
     * Runs before selectedIndex is updated, so "from" is the old filter. For example, moving from
     * an "enhance" row to a "black_white" row logs from=enh, to=bw.
     */
    private void reportFilterChange(int toIndex) {
        HashMap<String, Object> map = new HashMap<>(4);
        map.put("from", getFilterCode(selectedIndex));
        map.put("to", getFilterCode(toIndex));
        AnalysisManager.eventActionWithMap("setFilter", map);
    }

    private void startPresenter() {
        presenter.start();
    }

    private void initEmpty() {
    }

    private void initViews(View v) {
        setMidText(R.string.setting_filter_select);
        filterContainer = (LinearLayout) v.findViewById(R.id.id_ll_select_filter);
    }

    public static SelectFilterFragment newInstance() {
        return new SelectFilterFragment();
    }

    @Override
    protected void onLeftClick() {
        try {
            // If the fragment has no host activity, the call throws; the exception is caught and
            // printed rather than passed on.
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void showFilterList(ColorFilterTypeEnum[] filterTypes, int[][] labels, String selectedFilterColorType) {
        int size = filterTypes.length;
        filterViews.clear();
        for (int i = 0; i < size; i++) {
            FilterCheckTypeView filterView = new FilterCheckTypeView(getHostActivity());
            // The index is the row's position among added rows. For example, with the AI filter
            // second in filterTypes, the third type gets index 1.
            filterView.setIndex(filterViews.size());
            // Column 1 of each labels row is used as the string resource for the row title.
            filterView.setTextView(getString(labels[i][1]),filterTypes[i].getColorType());
            if(!filterTypes[i].getColorType().equals(ColorFilterTypeEnum.AI_FILTER.getColorType())){
                // A matching type sets selectedIndex; if no row matches, selectedIndex keeps its
                // earlier value and no row is checked.
                if(filterTypes[i].getColorType().equals(selectedFilterColorType)){
                    filterView.setFilterCheck(true);
                    selectedIndex = filterViews.size();
                }else{
                    filterView.setFilterCheck(false);
                }
                filterView.setmOnFilterViewSelectListener(new FilterCheckTypeView.OnFilterTypeSelectListener() {
                    @Override
                    public void onFilterTypeSelected(FilterCheckTypeView associatedView, String filterType, int index) {
                        // The row passes its own index, which is the same position
                        // setSelectedFilter later uses in filterViews.
                        presenter.selectFilter(filterType, index);
                    }
                });
                filterContainer.addView(filterView);
                filterViews.add(filterView);

                //Separator line
                View lineView = new View(getActivity());
                // A divider as wide as the parent and edging_size tall, indented on the left by
                // dimen_30_dip.
                LinearLayout.LayoutParams lineViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.edging_size));
                lineViewParams.leftMargin = (int)getResources().getDimension(R.dimen.dimen_30_dip);
                lineView.setLayoutParams(lineViewParams);
                lineView.setBackgroundColor(getResources().getColor(R.color.edging_line));
                filterContainer.addView(lineView);
            }
        }
    }

    @Override
    public void attachPresenter(CaptureOverlayHelper presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View v, Bundle savedInstanceState) {
        // The content layout is added before initViews looks up the filter container in v. The
        // presenter starts last, so the container is set before showFilterList can add rows to it.
        addContentLayout(R.layout.page_select_filter);
        initViews(v);
        initEmpty();
        startPresenter();
    }

    /**
     * Used as the Context for the filter rows; it returns null when the fragment is not attached.
     */
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void setSelectedFilter(int index) {
        reportFilterChange(index);
        selectedIndex = index;
        int filterViewSize =  filterViews.size();
        // Exactly one row is checked for a valid index; an index outside the list unchecks every
        // row.
        for(int i = 0; i < filterViewSize;i ++){
             filterViews.get(i).setFilterCheck(i == index);
        }
    }
}
