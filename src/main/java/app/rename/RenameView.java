/*
 * The view side of the rename screen. It adds moveIcon, which takes a destination directory id.
 */
package app.rename;

import app.projects.presenter.IProjectsView;

public interface RenameView extends IProjectsView<RenameContract> {

    void moveIcon(String desDirId);
}
