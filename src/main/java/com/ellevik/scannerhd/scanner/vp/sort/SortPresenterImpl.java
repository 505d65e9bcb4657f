/*
 * Presenter behind the sort screen. getProjectDocDetail maps tag 0 to the pre-edit handler and tag
 * 1 to the detail-edit handler. savePages instead asks ProjectEditCache.getEditHandler for the tag
 * stored at construction, and passes that handler's detail with the new page list to
 * ProjectRepository.reorderProject. The repository listener reports failure or success back to the
 * view only while the view is attached.
 */
package com.ellevik.scannerhd.scanner.vp.sort;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import ui.ProjectEditCache;
import app.docs.callback.DetailSaveListener;
import app.image3.ProjectDocHandler;
import logging.Logger;
import mvp.BasePresenter;
import app.pageedit.PageStateContract;
import app.pagination.PageModel;
import app.export.ProjectRepository;
import app.wrapper.NameBox;

public class SortPresenterImpl extends BasePresenter<SortView> implements SortPresenter {


    /**
     * Set at construction and read only by savePages; getProjectDocDetail uses its own parameter.
     */
    private int fromTag;

    public SortPresenterImpl(SortView view, int fromTag) {
        super(view);
        this.fromTag = fromTag;
    }

    @Override
    public void savePages(Context context, List<Page> pageList) {
        PageStateContract pageState = ProjectEditCache.getEditHandler(fromTag);
        ProjectDocDetail newProjectDocDetail = pageState.getDocDetail();
        ProjectRepository.getInstance().reorderProject(context, newProjectDocDetail, pageList, new DetailSaveListener() {
            @Override
            public void onDetailFailed(String error) {
                Logger.debug("saveOpterate multiPageSaveFailed " + error);
                if (isViewAttached()) {
                    view.onSaveFailed(error);
                }
            }

            @Override
            public void onDetailReady(ProjectDocDetail item, PageModel<BaseScannerPojo, String> pageModel) {
                // A NameBox carrying the identifier is posted on the default EventBus only for
                // identifiers that are not pre-edit ids.
                if (!ProjectDocHandler.isPreEditId(item.getIdentifier())) {
                    EventBus.getDefault().post(new NameBox(item.getIdentifier()));
                }
                // The edit handler's page state is cleared before the view is told about the
                // success.
                ProjectEditCache.getEditHandler(fromTag).clearPage();
                if (isViewAttached()) {
                    view.onSaveSucceeded();
                }
            }
        });

    }

    @Override
    public ProjectDocDetail getProjectDocDetail(int fromTag) {
        PageStateContract pageState;
        // Any tag other than 0 or 1 returns null.
        if (fromTag == 0) {
            pageState = ProjectEditCache.getPreEditHandler();
        } else if (fromTag == 1) {
            pageState = ProjectEditCache.getDetailEditHandler();
        } else {
            return null;
        }
        return pageState.getDocDetail();
    }

}
