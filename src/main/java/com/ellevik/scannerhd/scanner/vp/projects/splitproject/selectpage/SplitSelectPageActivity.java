/*
 * Opens the page selection screen used when splitting a project. start puts the folder id and
 * launch mode into the extras. onCreate builds a SplitSelectPageFragment, gives it page arguments
 * for that folder, copies the "default_open_edit" flag, pairs it with an EditPresenter and adds it
 * to the content layout. onResume reports a page view and a tracking event whose source is taken
 * from the launch mode.
 */
package com.ellevik.scannerhd.scanner.vp.projects.splitproject.selectpage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.dataholder.UsePDDBaseActivity;
import com.ellevik.scannerhd.scanner.vp.pagehandler.PageHandlerFragment;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.labels.ReportLabels;

import analytics.storage.Analytics;

import app.editor.filter.EditPresenter;
import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import logging.Logger;

import java.util.HashMap;
import java.util.Map;

public class SplitSelectPageActivity extends UsePDDBaseActivity {

   private int fromType;

   public static void start(Context context, int launchMode, String folderId) {
      Bundle extras = new Bundle();
      extras.putString("key_folderId", folderId);
      extras.putInt("key_from_type", launchMode);
      ActivityLauncher.start(context, SplitSelectPageActivity.class, extras);
   }

   @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Logger.debug("track onCreate");
      // Becomes -1 when the extra is missing. It is only used in onResume to pick the source
      // label.
      fromType = getIntent().getIntExtra("key_from_type", -1);
      setPageMode(8);
      SplitSelectPageFragment fragment = SplitSelectPageFragment.newInstance();
      String folderId = getIntent().getStringExtra("key_folderId");
      PageHandlerFragment.putPageArguments(fragment, 1, -1
            , 0, folderId, -1);
      // Adds the flag to the bundle the fragment's arguments already hold. start never sets this
      // extra, so a launch through start always copies false.
      Bundle bundle = fragment.getArguments();
      bundle.putBoolean("default_open_edit", getIntent().getBooleanExtra("default_open_edit", false));
      new EditPresenter(fragment,
            1,
            folderId,
            false,
            -1);
      FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // 统计
      AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("fileDetail"));
      // Sized for its single entry. The source comes from ReportLabels.pageName applied to the
      // launch mode.
      Map<String, Object> params = new HashMap<>(1);
      params.put("source", ReportLabels.pageName(fromType));
      Analytics.trackEvent("scannerHD_psc_detail", params);
   }

}
