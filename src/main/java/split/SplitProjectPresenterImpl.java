package split;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.projects.splitproject.selectpage.SplitSelectPageActivity;

import java.util.List;

import app.file.CollectionUtils;
import app.projects.presenter.BaseProjectsPresenter;

/**
 * Presenter of the split screen: the folder shown comes from loadProjects, and the first picked
 * project opens the page-selection step with the screen's source type.
 */
public class SplitProjectPresenterImpl extends BaseProjectsPresenter<SplitProjectView> implements SplitProjectPresenter {

    private final int fromType;

    public SplitProjectPresenterImpl(SplitProjectView view, int fromType) {
        super(view);
        this.fromType = fromType;
    }

    @Override
    public void loadProjects(String folderId) {
        setParentId(folderId);
    }

    @Override
    public String getFolderId() {
        return getParentId();
    }

    @Override
    public int getFromType() {
        return fromType;
    }

    @Override
    public void addDocuments(List<ProjectDocDetail> documents) {
        if (!CollectionUtils.isNotEmpty(documents) || !isViewAttached()) {
            return;
        }
        SplitSelectPageActivity.start(view.getContext(), fromType, documents.get(0).getFolderIdStr());
    }
}
