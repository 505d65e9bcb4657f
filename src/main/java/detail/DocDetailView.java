/*
 * View contract that receives a document's detail, edit page index and single-page flag, or hasDoc
 * false when there is none.
 */
package detail;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import mvp.View2;

public interface DocDetailView extends View2<DocDetailPresenter> {
    void showDocDetail(boolean hasDoc, int editPageIndex, boolean isSinglePage, ProjectDocDetail detail);
}
