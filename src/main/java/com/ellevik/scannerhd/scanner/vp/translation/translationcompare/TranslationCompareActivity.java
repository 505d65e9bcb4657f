/*
 * Hosts the translation comparison screen. start puts the caller's from_tag int into the intent.
 * onCreate reads it back, using 3 when it is missing, builds the presenter with the fragment and
 * that tag, and adds the fragment to the content layout.
 */
package com.ellevik.scannerhd.scanner.vp.translation.translationcompare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.FragmentUtils;

public class TranslationCompareActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    translucentStatusBar = true;
    statusBarColor = R.color.transparent;
    super.onCreate(savedInstanceState);
    final TranslationCompareFragment fragment = TranslationCompareFragment.newInstance();
    int fromTag = getIntent().getIntExtra("from_tag", 3);
    // The instance is not kept here; its constructor receives the fragment as its view.
    new TranslationComparePresenterImpl(fragment, fromTag);
    FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
  }

  public static void start(Context context, int fromTag) {
    Intent intent = new Intent(context, TranslationCompareActivity.class);
    intent.putExtra("from_tag", fromTag);
    context.startActivity(intent);
  }
}
