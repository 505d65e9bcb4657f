/*
 * View side of the toolbox: shows the tool list, errors or an imported document, and supplies its
 * host activity.
 */
package toolbox;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;

import java.util.List;

import mvp.View2;

/**
 * 工具箱View
 */
public interface ToolboxView extends View2<ToolboxPresenter> {

    void showTools(List<ToolItem> toolItems);

    void showError(String error);

    Activity getHostActivity();

    void showDocument(ProjectDocDetail projectDocDetail);
}
