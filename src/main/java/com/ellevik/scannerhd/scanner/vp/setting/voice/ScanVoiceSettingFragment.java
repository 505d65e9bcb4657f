/*
 * Lists two sound options, follow system and mute, as check rows separated by divider lines. The
 * presenter is attached through attachPresenter and started in initContent. It calls buildOptions
 * to create the rows with one of them checked, and setSelectedOption to move the check. Tapping a
 * row passes its index to selectVoiceMode, and row indexes match positions in voiceOptionLabels
 * and optionViews.
 */
package com.ellevik.scannerhd.scanner.vp.setting.voice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.FilterCheckTypeView;

import mvp.Presenter;
import ui.voice.VoicePresenter;
import ui.voice.VoiceView;

import java.util.ArrayList;
import java.util.List;

public class ScanVoiceSettingFragment extends BaseFragment<VoicePresenter> implements VoiceView {
    private LinearLayout voiceOptionContainer;
    private VoicePresenter presenter;
    /**
     * Filled by buildOptions in index order, so the position of a view here equals the option
     * index used by setSelectedOption.
     */
    List<FilterCheckTypeView> optionViews = new ArrayList<>(2);
    /**
     * Index 0 is follow system and index 1 is mute. This order fixes the index sent to
     * selectVoiceMode.
     */
    private static final int[] voiceOptionLabels = new int[]{
            R.string.scan_voice_setting_follow_system,
            R.string.scan_voice_setting_mute
    };

    private void initViews(){
        setMidText(R.string.scan_voice_setting);
        voiceOptionContainer = (LinearLayout) findChildView(R.id.id_ll_select_voice);
    }

    public static ScanVoiceSettingFragment newInstance() {
        return new ScanVoiceSettingFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(VoicePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        addContentLayout(R.layout.page_scan_voice_setting);
        initViews();
        presenter.start();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void setSelectedOption(int index) {
        int count = optionViews.size();
        for (int j = 0; j < count; j++) {
            FilterCheckTypeView view = optionViews.get(j);
            view.setFilterCheck(j == index);
        }
    }

    @Override
    public void buildOptions(int checkedIndex) {
        final int optionSize = 2;
        optionViews.clear();
        for (int i = 0; i < optionSize; i++) {
            FilterCheckTypeView filterCheckTypeView = new FilterCheckTypeView(getHostActivity());
            filterCheckTypeView.setIndex(i);
            filterCheckTypeView.setTextView(getString(voiceOptionLabels[i]), i + "");
            if (i == checkedIndex) {
                filterCheckTypeView.setFilterCheck(true);
            } else {
                filterCheckTypeView.setFilterCheck(false);
            }
            filterCheckTypeView.setmOnFilterViewSelectListener(new FilterCheckTypeView.OnFilterTypeSelectListener() {
                @Override
                public void onFilterTypeSelected(FilterCheckTypeView view, String filterType, int index) {
                    presenter.selectVoiceMode(index);
                }
            });
            voiceOptionContainer.addView(filterCheckTypeView);
            optionViews.add(filterCheckTypeView);
            View line = new View(getActivity());
            int lineHeight = (int) getResources().getDimension(R.dimen.edging_size);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
            layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.dimen_30_dip);
            line.setLayoutParams(layoutParams);
            line.setBackgroundColor(getResources().getColor(R.color.edging_line));
            voiceOptionContainer.addView(line);
        }
    }

    @Override
    protected void onLeftClick() {
        // The catch covers a call made while getActivity returns null, which would otherwise throw
        // a NullPointerException.
        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
