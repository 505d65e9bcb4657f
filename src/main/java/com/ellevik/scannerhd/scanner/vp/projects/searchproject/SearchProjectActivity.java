/*
 * Hosts the project search screen. start puts a folder id into the launch extras, using "0" when
 * the id is null or empty. onCreate builds a SearchProjectFragment, wraps it in a
 * ProjectPresenterImpl and adds it to the content layout. onCreate and onDestroy raise and lower a
 * shared ProjectSearchManager reference count, so the manager is released only after the last
 * screen using it is destroyed.
 */
package com.ellevik.scannerhd.scanner.vp.projects.searchproject;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ellevik.scannerhd.KeyBoardControlActi;
import com.ellevik.scannerhd.scanner.R;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;
import app.projectsearch.ProjectPresenterImpl;

import scanner.search.ProjectSearchManager;

public class SearchProjectActivity extends KeyBoardControlActi {

   public static void start(Context context, String folderId) {
      Bundle extras = new Bundle();
      if (TextUtils.isEmpty(folderId)) {
         folderId = "0";
      }
      extras.putString("folderid", folderId);
      ActivityLauncher.start(context, SearchProjectActivity.class, extras);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      ProjectSearchManager.getInstance().decreaseReferenceCount();
      // The test is "<= 0" rather than "== 0", so release2 also runs if the count has gone below
      // zero.
      if (ProjectSearchManager.getInstance().getReferenceCount() <= 0) {
         ProjectSearchManager.release2();
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      statusBarColor = R.color.search_bg;
      super.onCreate(savedInstanceState);
      ProjectSearchManager.getInstance().increaseReferenceCount();
      setPageMode(8);
      // The folder id stored by start is read back here and passed to the presenter through
      // setKeyword.
      String id = getIntent().getExtras().getString("folderid");
      SearchProjectFragment fragment = SearchProjectFragment.newInstance();
      new ProjectPresenterImpl(fragment).setKeyword(id);
      FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.contentLayout);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Each time the screen resumes, a viewAppear event is reported with the view params built
      // for "cloudLogin".
      AnalysisManager.eventActionWithMap("viewAppear", AnalyticsParams.getViewParams("cloudLogin"));
   }
}
