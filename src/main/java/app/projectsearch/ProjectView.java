/*
 * Display callbacks that the project search presenter calls on the screen.
 */
package app.projectsearch;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import mvp.View2;

public interface ProjectView extends View2<ProjectPresenter> {

  /**
   * ProjectPresenterImpl calls this with the search error message.
   */
  void showFolderName(String keyword);

  /**
   * 展示查询出来的文件信息
   */
  void showProjectDocs(String keyword, List<BaseScannerPojo> scannerDocs);

  void showDocDetailError();

  /**
   * 更新文档详细数据
   */
  void showProjectDetail(ProjectDocDetail docDetail, int model);
}
