package split;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import app.projects.presenter.BaseView;

/**
 * Lists the projects of one folder for splitting and hands the picked project on to page
 * selection.
 */
public interface SplitProjectPresenter extends BaseView<SplitProjectView> {

    void loadProjects(String folderId);

    String getFolderId();

    int getFromType();

    void addDocuments(List<ProjectDocDetail> documents);
}
