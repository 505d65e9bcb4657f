/*
 * Validates a new folder name and asks ProjectRepository to rename the folder. Results reach the
 * view only while it is attached.
 */
package app.rename;

import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

import app.export.ProjectRepository;
import app.pagination.PageModel;
import app.projects.presenter.BaseProjectsPresenter;
import sync.ListCallback;

/**
 * 项目Presenter
 *
 */
public class RenamePresenter extends BaseProjectsPresenter<RenameView> implements RenameContract {


    public RenamePresenter(RenameView scannerPagerView) {
        super(scannerPagerView);
    }

    @Override
    public void rename(String oldName, String newName) {

        if (TextUtils.isEmpty(newName.trim())) {
            if(isViewAttached())
            view.showRenameError("");
            return;
        }

        ProjectRepository.getInstance().renameDirByFolderId(view.getContext(), oldName, newName, new ListCallback() {
            @Override
            public void fetchList(PageModel<BaseScannerPojo, String> list) {
                if(isViewAttached())
                view.onFolderRenamed(oldName, newName,list);
            }

            @Override
            public void onError(String msg) {
                if(isViewAttached())
                view.showRenameError(msg);
            }
        });

    }
}
