/*
 * Shows the project search page, which has a ClearEditText capped at 40 characters, a cancel
 * button, a header showing the result count and a list backed by ScanFileAdapter. Text reaches
 * ProjectPresenter.search when the box changes between empty and non-empty, and again on every
 * ScannerQueryIndex event. The presenter replies through showProjectDocs, which chooses between
 * the results layout and the no-results layout. A tap on a file asks for project detail, which
 * comes back in showProjectDetail, and a tap on a folder opens FolderProjectActivity.
 * hideKeyboardAndLoad uses presenter with no null check, so attachPresenter must have run before
 * initContent.
 */
package com.ellevik.scannerhd.scanner.vp.projects.searchproject;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.manager.RecyclerViewNoBugLinearLayoutManager;
import com.ellevik.scannerhd.core.view.ClearEditText;
import com.ellevik.scannerhd.core.view.ListDividerDecoration;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;
import com.ellevik.scannerhd.scanner.vp.projects.folderproject.FolderProjectActivity;

import app.cloudsync2.CloudProjectDownloadPresenter;
import app.file.ClickUtils;
import app.file.CollectionUtils;
import app.projectsearch.ProjectPresenter;
import app.projectsearch.ProjectView;
import app.scanner.ScanFileAdapter;
import app.wrapper.ScannerQueryIndex;

import logging.Logger;

import model4.FileListEvent;
import model4.LabelHolder;
import model4.TitleHolder;

import mvp.Presenter;

import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SearchProjectFragment extends BaseFragment<ProjectPresenter> implements ProjectView {
   private ClearEditText searchEditText;
   private TextView cancelView;
   private LinearLayout hasResultsLayout;
   private TextView resultCountView;
   private RecyclerView recyclerView;
   private LinearLayout noResultsLayout;

   /**
    * Set by attachPresenter. The text listener and the ScannerQueryIndex handler check it for
    * null, but hideKeyboardAndLoad and the click handlers use it directly.
    */
   private ProjectPresenter presenter;
   /**
    * Created in attachPresenter and used in showProjectDetail only, for projects whose detail says
    * they are previews.
    */
   private CloudProjectDownloadPresenter previewHelper;
   private LinearLayoutManager layoutManager;
   /**
    * Created the first time showResults runs. The TitleHolder, LabelHolder and FileListEvent
    * handlers do nothing until then.
    */
   private ScanFileAdapter adapter;

   private void addDividerDecoration() {
      // Draws a 1dip gray divider between rows, inset by 30dip.
      ListDividerDecoration listDividerDecoration = new ListDividerDecoration(getActivity(),
            RecyclerView.VERTICAL, getResources().getDimensionPixelOffset(R.dimen.dimen_1_dip),
            getResources().getColor(R.color.gray_6));
      listDividerDecoration.setDividerInset(
            getResources().getDimensionPixelOffset(R.dimen.dimen_30_dip));
      recyclerView.addItemDecoration(listDividerDecoration);
   }

   private void initSearchInput() {
      searchEditText = (ClearEditText) findChildView(R.id.cet_content);
      searchEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
      // When the box becomes empty, both result layouts are hidden so old results are not left on
      // screen. In every case the trimmed text is then searched, including the empty string.
      searchEditText.setTextEmptyListener(new ClearEditText.OnTextEmptyListener() {
         @Override
         public void onTextEmptyChanged(View view, boolean empty) {
            if (empty) {
               hasResultsLayout.setVisibility(View.GONE);
               noResultsLayout.setVisibility(View.GONE);
            }
            if (presenter != null) {
               presenter.search(searchEditText.getText().toString().trim());
            }
         }
      });
   }

   private void hideKeyboardAndLoad() {
      // Opens the keyboard on the search box, then asks the presenter to load projects and
      // folders.
      showKeyboard(searchEditText, getActivity());
      presenter.loadProjectAndFolders();
   }

   private void initCancelClick() {
      cancelView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            hideKeyboardFromView(searchEditText, getActivity());
            // finish is posted 200 ms after the request to hide the keyboard. getActivity is
            // checked again because the fragment may be detached by the time the delay ends.
            cancelView.postDelayed(new Runnable() {
               @Override
               public void run() {
                  Activity activity = getActivity();
                  if (null != activity) {
                     activity.finish();
                  }
               }
            }, 200);
         }
      });
   }

   private void initRecyclerView() {
      recyclerView = (RecyclerView) findChildView(R.id.recyclerview);
      recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
      layoutManager = new RecyclerViewNoBugLinearLayoutManager(getActivity());
      recyclerView.setLayoutManager(layoutManager);
      // Tells RecyclerView that item changes do not resize it. The add and remove animations come
      // from the DefaultItemAnimator set below, each lasting 300 ms.
      recyclerView.setHasFixedSize(true);
      recyclerView.setAnimation(null);
      DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
      defaultItemAnimator.setAddDuration(300L);
      defaultItemAnimator.setRemoveDuration(300L);
      recyclerView.setItemAnimator(defaultItemAnimator);
      addDividerDecoration();
   }

   /**
    * The text listener set in initSearchInput uses hasResultsLayout and noResultsLayout, which are
    * assigned further down. It must therefore not fire before this method returns.
    */
   private void initViews() {
      setTitleBarVisibility(View.GONE);
      addContentLayout(R.layout.page_search_project);
      initSearchInput();
      cancelView = (TextView) findChildView(R.id.tv_cancel);
      hasResultsLayout = (LinearLayout) findChildView(R.id.layout_has_search_results);
      resultCountView = (TextView) findChildView(R.id.tv_files_containing_count);
      initRecyclerView();
      noResultsLayout = (LinearLayout) findChildView(R.id.layout_no_search_results);
   }

   public static SearchProjectFragment newInstance() {
      return new SearchProjectFragment();
   }

   /**
    * Configures the adapter once: no swiping, files and folders clickable, search highlighting on.
    * Later calls only swap in the new list and redraw everything.
    */
   private void showResults(List<BaseScannerPojo> list) {
      if (null == adapter) {
         adapter = new ScanFileAdapter(getActivity(), recyclerView);
         adapter.setSwipeEnabled(false);
         adapter.setClickable(true);
         adapter.setFolderClickable(true);
         adapter.setHighlightSearch(true);
         adapter.setItemListener(new ScanFileAdapter.NoOpItemActionListener() {
            @Override
            public void onItemClick(View view, BaseScannerPojo dataModel, int position) {
               // Ignores a click that ClickUtils reports as coming within 500 ms, which drops
               // double taps.
               if (ClickUtils.isClickWithin(500)) {
                  return;
               }

               if (dataModel == null) {
                  Logger.debug(logTag + "onItemClick dataModel is NULL");
                  return;
               }
               // Asks for detail with type 1. The reply arrives in showProjectDetail, which acts
               // only on type 1.
               presenter.loadProjectDetail(getContext(), dataModel.getmTempIdentifier(),
                     1, true);
            }

            @Override
            public void onFolderClick(View view, BaseScannerPojo dataModel, int position) {

               if (ClickUtils.isClickWithin(500)) {
                  return;
               }

               if (dataModel == null) {
                  Logger.error(logTag + "onItemClick dataModel is NULL");
                  return;
               }

               // Only a ScannerDirPojo provides the title that FolderProjectActivity.launch needs,
               // so any other model is logged and ignored.
               if (!(dataModel instanceof ScannerDirPojo)) {
                  Logger.error(logTag + "onItemClick dataModel not instanceof ScannerDirPojo");
                  return;
               }
               String id = dataModel.getmTempIdentifier();
               ScannerDirPojo dir = (ScannerDirPojo) dataModel;
               FolderProjectActivity.launch(getActivity(), id, dir.getTitle());
            }

         });
         recyclerView.setAdapter(adapter);
      }

      adapter.replaceDataList(list);
      adapter.notifyDataSetChanged();
   }

   /**
    * Builds contain_ + keyword + _file + count + _count and colours only the keyword. For example,
    * if contain_ is 8 characters long and the keyword is "tax", the span covers indices 8 to 11.
    * Does nothing while resultCountView is null.
    */
   private void showResultCount(String keyword, int count) {
      if (null != resultCountView) {
         StringBuffer sb = new StringBuffer();
         sb.append(getString(R.string.contain_));
         int index = sb.length();
         sb.append(keyword).append(getString(R.string._file)).append(count).append(getString(R.string._count));
         SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sb);
         spannableStringBuilder
               .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), index,
                     index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         resultCountView.setText(spannableStringBuilder);
      }
   }

   @Override
   protected Presenter getPresenter() {
      return presenter;
   }

   @Override
   public void showFolderName(String errorMsg) {
      Logger.debug("searchFailed() errorMsg=" + errorMsg);
   }

   @Override
   protected String createPageTag() {
      return "search";
   }

   @Override
   public void showProjectDocs(String keyword, List<BaseScannerPojo> list) {
      Logger.debug("searchSuccess()");
      if (CollectionUtils.isNotEmpty(list)) {
         hasResultsLayout.setVisibility(View.VISIBLE);
         noResultsLayout.setVisibility(View.GONE);
         showResultCount(keyword, list.size());
         showResults(list);
      } else {
         hasResultsLayout.setVisibility(View.GONE);
         noResultsLayout.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public void initContent(View view, Bundle savedInstanceState) {
      initViews();
      hideKeyboardAndLoad();
      initCancelClick();
   }

   @Override
   public void attachPresenter(ProjectPresenter ProjectPresenter) {
      presenter = ProjectPresenter;
      // A new preview helper is created on every attach and is bound to the activity as it is at
      // that moment.
      previewHelper = new CloudProjectDownloadPresenter(getActivity());
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onEventMainThread(ScannerQueryIndex event) {
      if (null != presenter) {
         Editable editable = searchEditText.getText();
         if (null != editable) {
            String msg = editable.toString();
            presenter.search(msg.trim());
         }
      }
   }

   @Override
   public void showDocDetailError() {
      // no-op
   }

   @Override
   public void showProjectDetail(ProjectDocDetail docDetail, int type) {
      // Only type 1 is handled. Preview projects open through previewHelper, and all others open
      // ProjectEditActivity with mode 19 and the project's folder id.
      if (type == 1) {
         if (docDetail.isPreview()) {
            previewHelper.previewProject(docDetail);
         } else {
            ProjectEditActivity.startFromFolder(getContext(), 19,
                  docDetail.getFolderIdStr());
         }
      }
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onEventMainThread(FileListEvent event) {
      if (adapter != null) {
         adapter.updateProgressById(event.getId());
      }
   }

   /**
    * No threadMode is given, so EventBus calls this on the thread that posted the event. The title
    * string itself is passed as the id to refresh.
    */
   @Subscribe
   public void onEventMainThread(TitleHolder event) {
      if (adapter != null && event != null && !TextUtils.isEmpty(event.getTitle())) {
         adapter.refreshItemById(event.getTitle());
      }
   }

   @Subscribe
   public void onEventMainThread(LabelHolder event) {
      if (adapter != null && event != null && !TextUtils.isEmpty(event.getLabel())) {
         adapter.refreshItemById(event.getLabel());
      }
   }
}
