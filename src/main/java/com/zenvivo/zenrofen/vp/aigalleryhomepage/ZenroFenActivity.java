package com.zenvivo.zenrofen.vp.aigalleryhomepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.zenvivo.zenrofen.R;

import app.file.FragmentUtils;
import zenrofen.ZenroFenPresenter;

/**
 * The AI "animate" gallery: the animation styles, a new generation from a picture, and the
 * generations made so far with their export.
 */
public class ZenroFenActivity extends BaseActivity {

    /**
     * @param from where the gallery was opened from (13 the toolbox, 42 the home banner)
     */
    public static void start(Context context, int from) {
        Intent intent = new Intent(context, ZenroFenActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZenroFenFragment zenroFenFragment = ZenroFenFragment.newInstance();
        new ZenroFenPresenter(zenroFenFragment);
        FragmentUtils.addFragment(getSupportFragmentManager(), zenroFenFragment, R.id.contentLayout);
    }
}
