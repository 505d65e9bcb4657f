/*
 * Contract for the project search presenter: load projects and folders, fetch one document's
 * detail, and run a text search.
 */
package app.projectsearch;

import android.content.Context;

import mvp.Presenter;

public interface ProjectPresenter extends Presenter<ProjectView> {

  /**
   * 加载所有的项目和文件夹
   */
  void loadProjectAndFolders();

  /**
   * 获取文档详细信息
   */
  void loadProjectDetail(Context context, String docId, int model,
                         boolean needSaveToCache);

  /**
   * 按输入内容搜索
   */
  void search(String content);
}
