/*
 * Declares the presenter side of the project edit screen as an interface typed on ProjectEditView
 * through mvp.Presenter, with no behavior of its own. Its methods cover opening, renaming, saving
 * and downloading a document; adding, deleting, moving and swapping pages; undo and redo;
 * progress, toast, dialog and menu control; and starting scan, OCR, preview, de-moire and wipe
 * writing. Implementations hold the document state that getters such as getCurrentPage,
 * getDocDetail and hasUnsavedChanges report.
 */
package app.editor.filter;

import android.app.Activity;
import android.content.Context;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import app.colorfilter.ColorFilterAdapter;
import mvp.Presenter;

public interface ProjectEditPresenter extends Presenter<ProjectEditView> {

  void showTips(Context context);

  boolean isEditable();

  void showPageCount(int byIndex);

  boolean hasPages();

  void scrollToPage(int position);

  void openDocument(Activity activity, ProjectDocDetail project, boolean itemSelect);

  void undo();

  void redo();

  void reloadPages();

  List<String> getPaths();

  void setOpenMode(int openMode);

  /**
   * deletePage, removePageAt and getDocDetail address pages by docIndex, while swapPage and
   * movePage take an adapter position and a target position. Callers must pass the kind of index
   * each method names.
   */
  void deletePage(int docIndex);

  void addPage(ColorFilterAdapter.ColorFilterItem item, int docIndex);

  void deleteCurrentPage(Context context, ProjectDocDetail project);

  void renameDocument(Context context, ProjectDocDetail project, String newName);

  void shareLink(Context context, String link);

  void removePageAt(int docIndex);

  void swapPage(int adapterPosition, int toPosition);

  void refreshView();

  void showToast(String content, boolean isLongToast);

  void dismissDialog();

  void showProgress();

  void hideProgress();

  void hideMenu();

  void dismissMenu();

  void setEditable(boolean value);

  void saveDocument();

  void clearSelection();

  void updatePages(List<Page> pages);

  void updatePageAt(int position, int index, Page page);

  Page getCurrentPage();

  void refreshList();

  ProjectDocDetail getDocDetail(int docIndex);

  String getDocName();

  int getFailCount(int filterType);

  void movePage(int adapterPosition, int toPosition);

  void resetEditHandler(int projectType);

  boolean isNewProject();

  boolean canExport();

  void showModeOptions(int modeAt, Context context);

  void setCurrentIndex(int index);

  void enterDeMoire();

  boolean isPreviewing();

  void openPreview(Activity activity);

  void enterWipeWriting();

  void updateItemState(int position, boolean selected, boolean checked);

  void startScan();

  void startOcr();

  void downloadProject(String projectId);

  boolean hasUnsavedChanges();

  int getSuccessCount(int filterType);

  boolean isProcessing();

  void setSubMenuShown(boolean value);

  void stopOcr();
}
