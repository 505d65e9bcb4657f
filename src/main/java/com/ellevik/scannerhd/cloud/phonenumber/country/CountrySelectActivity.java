/*
 * Shows a selectable list of countries with a letter side bar for jumping through it. The list
 * comes from a string-array resource. Each entry is split into a CountryModel, given sort data
 * from its name, sorted, and wrapped in a CountryAdapter. Tapping a row posts a CountryHolder for
 * that country on the default EventBus and closes the screen. Taps and side-bar touches before the
 * load finishes are ignored, because countries and adapter are still null then.
 */
package com.ellevik.scannerhd.cloud.phonenumber.country;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.core.view.SideBar;
import com.ellevik.scannerhd.scanner.R;

import adapter.CountryAdapter;

import app.file.ActivityLauncher;
import app.file.CollectionUtils;
import app.util.SortUtils;

import logging.Logger;

import model4.CountryHolder;

import bolts.Continuation;
import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class CountrySelectActivity extends BaseActivity {

    private String countryFileName = "country.xls";

    private ListView countryListView;
    private SideBar sideBar;
    private TextView pinyinView;
    private CountryAdapter adapter;
    /**
     * This is the same sorted list the adapter shows, so a clicked position indexes it directly.
     */
    private List<CountryModel> countries;

    /**
     * Reads and sorts the list through Task.call, then sets the adapter in the continuation. Both
     * countries and adapter stay null until that continuation runs.
     */
    private void loadCountries() {
        // Both the read and the continuation use Task.UI_THREAD_EXECUTOR, so parsing and sorting
        // run on the UI thread.
        Task.call(new Callable<List<CountryModel>>() {
            @Override
            public List<CountryModel> call() {
                return readCountryList();
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<List<CountryModel>, Void>() {
            @Override
            public Void then(Task<List<CountryModel>> task) {
                // getResult is null if readCountryList threw; in that case the list view is left
                // without an adapter.
                countries = task.getResult();
                if (countries != null) {
                    adapter = new CountryAdapter(CountrySelectActivity.this, countries);
                    countryListView.setAdapter(adapter);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Launches this screen through ActivityLauncher, needing only a Context.
     */
    public static void start(Context context) {
        ActivityLauncher.start(context, CountrySelectActivity.class);
    }

    private void initData() {
        loadCountries();
    }

    private void initViews() {
        setPageMode(8);
        setContentView(R.layout.page_country_select);
        TextView midTxt = (TextView) findViewById(R.id.midTxt);
        midTxt.setText(getResources().getString(R.string.country_region));
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        countryListView = (ListView) findViewById(R.id.iv_country_list);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        pinyinView = (TextView) findViewById(R.id.tv_pinyin);
        sideBar.setTextView(pinyinView);

        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Null until the load continuation runs, so early taps do nothing.
                if (countries != null) {
                    CountryHolder holder = new CountryHolder(countries.get(position));
                    EventBus.getDefault().post(holder);
                    finish();
                }
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                if (adapter != null) {
                    // Only the first character of the touched string is used. A result of -1 means
                    // no section starts with it, and the list does not move.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        countryListView.setSelection(position);
                    }
                }
            }
        });

    }

    private List<CountryModel> readCountryList() {
        // 250 is only the starting capacity; the list grows past it.
        List<CountryModel> countrylist = new ArrayList<CountryModel>(250);

        String[] countryItems = getResources().getStringArray(R.array.country_list);
        for (String item : countryItems) {
            // split takes a regex, so the asterisk is escaped to split on a literal '*'. For
            // example, "Name*+1*flag" gives the name, the area number and the flag.
            String[] countryItem = item.split("\\*");
            CountryModel entity = new CountryModel();
            entity.setCountryName(countryItem[0]);
            // Each entry needs at least one '*'; otherwise reading index 1 throws and the whole
            // load fails.
            entity.setAreaNumber(countryItem[1]);
            if (countryItem.length >= 3) {
                entity.setFlag(countryItem[2]);
            }
            countrylist.add(entity);
        }
        // Its false return is logged inside sortCountries but not checked here.
        sortCountries(countrylist);
        return countrylist;
    }

    private boolean sortCountries(List<CountryModel> countrylist) {
        if (!CollectionUtils.isNotNull(countrylist)) {
            Logger.error("sortUserList:userlist is null>error!");
            return false;
        }
        int size = countrylist.size();
        for (int i = 0; i < size; i++) {
            // Fills sort data on every model from its country name; this runs before
            // Collections.sort, so every model is filled when the comparator runs.
            SortUtils.fillPinyin(countrylist.get(i), countrylist.get(i).getCountryName());
        }
        Collections.sort(countrylist, SortUtils.getComparator());
        return true;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transparentStatus = true;
        setStatusBarColor(this, getResources().getColor(R.color.bg_page_gray));
        // initViews must run before initData, because the load's continuation sets the adapter on
        // the countryListView that initViews finds.
        initViews();
        initData();
    }
}
