/*
 * Declares the view side of the project edit screen as an interface. It holds the display calls a
 * presenter makes (title, empty state, loading, messages, VIP tip, page list and page status, full
 * screen and timing) and accessors for the current index, the host activity and the screen's
 * widgets.
 */
package app.editor.filter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import app.colorfilter.ColorFilterAdapter;
import mvp.View2;
import share.CloudShareView;

/**
 * View side of the project editing screen, driven by ProjectEditPresenter. The two interfaces
 * reference each other through their View2 and Presenter type parameters.
 */
public interface ProjectEditView extends View2<ProjectEditPresenter> {

  void showEmpty();

  void refreshTitle();

  void setTitleVisible(boolean value);

  void hideToolbar();

  void hideEditBar();

  void setViewMode(int viewMode);

  void setSelectedCount(int count);

  void setLoading(boolean value);

  void scrollToTop();

  void notifyDataChanged();

  boolean needSaveFilters();

  void showErrorMessage(String msg);

  void showLoading();

  void showMoreMenu();

  void showVipTip();

  void hideVipTip();

  /**
   * These four getters hand out the screen's widgets themselves, not display calls. A caller that
   * holds them can change the screen outside the methods declared here.
   */
  View getBottomBar();

  void resetScroll();

  void scrollTo(int docIndex);

  void onDocEdited();

  int getCurrentIndex();

  boolean isEmptyView();

  void setCheckable(boolean checkable, int position);

  void setPages(List<ColorFilterAdapter.ColorFilterItem> adapterData, int index, boolean checked);

  void setDocName(String name);

  void setDocDetail(ProjectDocDetail docDetail);

  View getMenuView();

  CloudShareView getToolbar();

  ViewGroup getContainer();

  void showMessage(String message, int toastType);

  void showDocInfo(ProjectDocDetail docDetail);

  void bindPage(Page page);

  Activity getActivity21();

  Activity getHostActivity();

  void setFullScreen(boolean isFullScreen);

  /**
   * setPageStatus addresses a page by adapter position, while scrollTo takes a docIndex.
   */
  void setPageStatus(int adapterPosition, int status, int extraStatus, boolean enabled);

  void showTiming(long imageAddStartTime, int requestCode, int status);
}
