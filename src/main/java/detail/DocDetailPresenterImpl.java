/*
 * Reads the document at a fixed index from ProjectEditCache and passes it to the attached view,
 * together with the current page index and whether it has exactly one page. A missing document or
 * an empty page list is reported as hasDoc false, with index 0 and no detail.
 */
package detail;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import app.file.CollectionUtils;
import mvp.BasePresenter;
import ui.ProjectEditCache;

public class DocDetailPresenterImpl extends BasePresenter<DocDetailView> implements DocDetailPresenter {
    /**
     * Selects which edit handler in ProjectEditCache to read; set once in the constructor.
     */
    private int docIndex;

    public DocDetailPresenterImpl(DocDetailView view, int docIndex) {
        super(view);
        this.docIndex = docIndex;
    }

    @Override
    public void loadDocDetail() {
        ProjectDocDetail docDetail = ProjectEditCache.getEditHandler(this.docIndex).getDocDetail();
        if (docDetail == null || !CollectionUtils.isNotEmpty(docDetail.getPageList())) {
            if (isViewAttached()) {
                this.view.showDocDetail(false, 0, false, null);
                return;
            }
            return;
        }
        int pageIndex = ProjectEditCache.getEditHandler(this.docIndex).getCurrentIndex();
        // Example: a page list of size 1 gives true, and size 3 gives false.
        boolean isSinglePage = docDetail.getPageList().size() == 1;
        if (isViewAttached()) {
            this.view.showDocDetail(true, pageIndex, isSinglePage, docDetail);
        }
    }
}
