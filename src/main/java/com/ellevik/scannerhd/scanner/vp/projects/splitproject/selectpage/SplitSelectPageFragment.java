/*
 * Adapts PageHandlerFragment into a multi-select grid of pages with a custom title bar, and turns
 * most of the editing hooks into no-ops. Selection changes update the select count, the select-all
 * state and whether the bottom share action is enabled. Share passes up to 200 selected pages to
 * presenter.updatePages. A back press or a DocumentSavedEvent finishes the activity. initViews
 * assigns customTitleView before the base setup runs, and the adapter is created by whichever of
 * initViewHook or setPages runs first.
 */
package com.ellevik.scannerhd.scanner.vp.projects.splitproject.selectpage;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.pagehandler.PageHandlerFragment;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.PageAdapter;

import app.file.CollectionUtils;
import app.file.StatusBarUtils;

import ui.editor.MultiSelectTitleView;
import ui.editor.SplitBottomView;

import app.wrapper.DocumentSavedEvent;
import app.wrapper.ProjectDocPair;

import decoration.GridSpacingDecoration;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SplitSelectPageFragment
        extends PageHandlerFragment {

   private PageAdapter adapter;
   private GridLayoutManager gridLayoutManager;
   private View customTitleView;
   private FrameLayout subTitleLayout;
   private SplitBottomView selectAllBar;
   private MultiSelectTitleView editBar;

   /**
    * gridLayoutManager is passed as it stands, so initViewHook has to have created it before this
    * first builds the adapter.
    */
   private void initAdapter() {
      if (null == adapter) {
         adapter = new PageAdapter(getActivity(), pageRecycler, gridLayoutManager);
         pageRecycler.setAdapter(adapter);
         adapter.setSelectionListener(new PageAdapter.SelectionListener() {
            @Override
            public void onPageClick(View view, int position) {

            }

            @Override
            public void onSelectionChanged(int totalCount, int selectedCount,
                                           boolean selectAll) {
               editBar.setSelectedCount(selectedCount);
               editBar.setSelectAllState(selectAll);
               selectAllBar.setActionsEnabled(selectedCount != 0);
            }
         });
      }
   }

   private void showContent() {
      setTitleBarVisibility(View.GONE);
      customTitleView.setVisibility(View.VISIBLE);
      showSubTitleBar();
   }

   private void showSubTitleBar() {
      bottomSubMenu.setVisibility(View.VISIBLE);
      subTitleLayout.setVisibility(View.VISIBLE);
      // adapter is used without a null check, so it must already have been created by initViewHook
      // or setPages.
      adapter.enterSelectMode();
   }

   public static SplitSelectPageFragment newInstance() {
      return new SplitSelectPageFragment();
   }

   @Override
   protected void autoSaveOnExit() {
      //no-op
   }

   @Override
   protected void setPages(List<Page> pages) {
      initAdapter();
      // Checkboxes are offered only below 200 pages: 199 pages get them, 200 pages do not.
      boolean enableCheckBox = CollectionUtils.size(pages) < 200;
      adapter.setPages(pages, enableCheckBox);
      adapter.notifyDataSetChanged();
   }

   @Override
   protected void updateBottomBar() {
      // Only clears the base class's titleOverlay and fitStatusBar flags. The bottom bar itself is
      // not changed.
      titleOverlay = false;
      fitStatusBar = false;
   }

   @Override
   protected void onPageCreated(Page page) {
      //no-op
   }

   @Override
   protected void onPageCompleted(int completedCount) {
      // no-op
   }

   @Override
   protected void onEditUpdated() {
      // no-op
   }

   @Override
   public void onEventMainThread(ProjectDocPair pddDocData) {
      //no-op
   }

   @Override
   protected boolean shouldShowGuide(int position) {
      return false;
   }

   @Override
   public void applyStatusBarPadding() {
      super.applyStatusBarPadding();
      // Pads the custom title by the status bar height so its content starts below the status bar.
      customTitleView.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
   }

   @Override
   protected void initTopBar() {
      super.initTopBar();
      showContent();
   }

   @Override
   public void initViews() {
      // Assigned before the base init, so overrides it may reach, such as initTopBar and
      // initMenus, find customTitleView set.
      customTitleView = findChildView(R.id.custom_title);
      super.initViews();
   }

   @Override
   protected void initMenus() {
      super.initMenus();
      // The sub-title container comes from inside customTitleView, which is why initViews must set
      // customTitleView first. editBar is attached to this container.
      subTitleLayout = customTitleView.findViewById(R.id.fl_custom_sub_title);
      selectAllBar = new SplitBottomView(getContext(), new SplitBottomView.SplitListener() {
         @Override
         public void onShareClick() {
            List<Page> pageList = adapter.getSelectedPages();
            // Nothing happens when no page is selected.
            if (!CollectionUtils.isNotEmpty(pageList)) {
               return;
            }
            int selectCount = CollectionUtils.size(pageList);
            // More than 200 selected pages are refused with a toast. Exactly 200 are allowed
            // through.
            if (selectCount > 200) {
               showToast2(getResources().getString(R.string.ocr_multi_page_max_count
                     , "200"));
               return;
            }
            presenter.updatePages(pageList);
         }
      });
      selectAllBar.attachTo(bottomSubMenu);
      editBar = new MultiSelectTitleView(getContext(), new MultiSelectTitleView.MultiSelectListener() {
         @Override
         public void onCancel() {
            onBackPressed();
         }

         @Override
         public void onUnselectAll() {
            adapter.clearSelection();
         }

         @Override
         public void onSelectAll() {
            adapter.selectAll();
         }
      });
      editBar.attachTo(subTitleLayout);
      // Starts with a count of 0 and the actions disabled until the first selection.
      editBar.setSelectedCount(0);
      selectAllBar.setActionsEnabled(false);
   }

   @Override
   protected void initViewHook() {
      // Two columns, padded 35dip on the left, top and right but not the bottom, with 30dip
      // spacing between cells.
      gridLayoutManager = new GridLayoutManager(getContext(), 2);
      pageRecycler.setLayoutManager(gridLayoutManager);
      int inset = getResources().getDimensionPixelOffset(R.dimen.dimen_35_dip);
      pageRecycler.setPadding(inset, inset, inset, 0);
      pageRecycler.addItemDecoration(new GridSpacingDecoration(2,
            getResources().getDimensionPixelOffset(R.dimen.dimen_30_dip), false));
      initAdapter();
   }

   @Override
   public boolean onBackPressed() {
      Activity activity = getActivity();
      if (null != activity) {
         activity.finish();
      }
      return true;
   }

   @Subscribe
   public void onEventMainThread(DocumentSavedEvent event) {
      Activity activity = getActivity();
      if (null != activity) {
         activity.finish();
      }
   }

   @Override
   protected boolean isAiFilterAvailable() {
      return false;
   }

   @Override
   protected void applyVipFilter(boolean cloudEnable) {
      //no-op
   }

   @Override
   protected View getPageView(int pos) {
      return null;
   }

   @Override
   public void bindPage(Page page) {
      // no-op
   }

   @Override
   protected boolean canShowIndex() {
      return false;
   }

   @Override
   protected boolean isPageValid(int position) {
      return false;
   }
}
