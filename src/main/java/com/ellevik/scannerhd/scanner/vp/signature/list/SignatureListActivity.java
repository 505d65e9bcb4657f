/*
 * Hosts the signature list. It creates the list fragment, builds its presenter around that
 * fragment and adds the fragment to the content layout, while keeping the presenter reference.
 */
package com.ellevik.scannerhd.scanner.vp.signature.list;

import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import signaturelist.SignatureListPresenterImpl;

import app.file.FragmentUtils;

public class SignatureListActivity extends BaseActivity {

    private SignatureListPresenterImpl presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageMode(8);

        SignatureListFragment signatureListFragment = SignatureListFragment.newInstance();
        presenter = new SignatureListPresenterImpl(signatureListFragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), signatureListFragment, R.id.contentLayout);
    }
}
