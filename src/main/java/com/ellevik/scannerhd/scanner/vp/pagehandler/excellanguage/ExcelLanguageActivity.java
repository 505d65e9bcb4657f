/*
 * Hosts the Excel language picker. It reads select_index from the extras (0 if absent or if there
 * are no extras), pairs a new ExcelLanguageFragment with an ExcelLanguagePresenterImpl, and adds
 * the fragment to the content layout.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.excellanguage;

import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.FragmentUtils;

public class ExcelLanguageActivity extends BaseActivity {
    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so that closing this screen slides it out to the right.
        overridePendingTransition(0, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setPageMode(8);

        ExcelLanguageFragment fragment = null;
        int selectIndex = 0;
        fragment = ExcelLanguageFragment.newInstance();
        Bundle params = getIntent().getExtras();
        if (params != null) {
            selectIndex = params.getInt("select_index", 0);
        }

        ExcelLanguagePresenterImpl mPresenter = new ExcelLanguagePresenterImpl(fragment, selectIndex);
        FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
    }
}
