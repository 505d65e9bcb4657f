/*
 * Presenter for project search that passes work to the ProjectSearchManager and ProjectRepository
 * singletons and pushes results to the attached ProjectView. Every callback checks isViewAttached
 * before touching the view, so results that arrive after detach are dropped. search relies on a
 * keyword set earlier through setKeyword.
 */
package app.projectsearch;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import app.docs.callback.DocDetailListener;
import app.export.ProjectRepository;
import logging.Logger;
import mvp.BasePresenter;
import scanner.search.ProjectSearchManager;
import scanner.search.SearchCallback;

public class ProjectPresenterImpl extends BasePresenter<ProjectView> implements ProjectPresenter {

  /**
   * Passed unchanged to search2 together with the typed content; it stays null until setKeyword is
   * called.
   */
  private String keyword;

  public ProjectPresenterImpl(ProjectView view) {
    super(view);
  }

  @Override
  public void loadProjectAndFolders() {
    Logger.debug("getProjectAndFolderDataFromDB()");
    // Only starts the manager's database load; this method hands nothing back to the view.
    ProjectSearchManager.getInstance().loadProjectAndFolderFromDB();
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  @Override
  public void loadProjectDetail(Context context, String docId, int model,
                                boolean needSaveToCache) {
    Logger.debug(
        "getProjectDetail() proId=" + docId + ",model=" + model + ",isNeedSaveToCache=" + needSaveToCache);
    ProjectRepository.getInstance().loadProjectDetail(context, docId, needSaveToCache
        , new DocDetailListener() {

          @Override
          public void onDocName(String docName) {
            // The onDocName callback is treated as the failure path and ends in
            // showDocDetailError.
            Logger.debug("getProjectDetail() getScannerDocDetailFailed " + docName);
            if (isViewAttached()) {
              view.showDocDetailError();
            }
          }

          @Override
          public void onDocDetail(ProjectDocDetail projectDocDetail) {
            // A null detail is ignored, which leaves the view unchanged.
            if (projectDocDetail != null && isViewAttached()) {
              view.showProjectDetail(projectDocDetail, model);
            }
          }
        });
  }

  @Override
  public void search(String content) {
    Logger.debug("search() content=" + content);
    // Empty or null content returns before any search, so the view gets no callback at all.
    if (TextUtils.isEmpty(content)) {
      Logger.error("search() content is null>error!");
      return;
    }
    ProjectSearchManager.getInstance().search2(keyword, content, searchCallback);
  }

  /**
   * One shared instance serves every search call.
   */
  private SearchCallback searchCallback = new SearchCallback() {

    @Override
    public void onSearchSuccess(String keyword, List<BaseScannerPojo> resultList) {
      if (isViewAttached()) {
        view.showProjectDocs(keyword, resultList);
      }
    }

    @Override
    public void onSearchError(String msg) {
      if (isViewAttached()) {
        // Errors reach the view through showFolderName, which receives the error message.
        view.showFolderName(msg);
      }
    }
  };
}
