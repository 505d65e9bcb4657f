/*
 * The presenter contract for renaming. RenamePresenter implements rename with a folder id and a
 * new name.
 */
package app.rename;

import app.projects.presenter.BaseView;

public interface RenameContract extends BaseView<RenameView> {
    void rename(String path, String name);
}
