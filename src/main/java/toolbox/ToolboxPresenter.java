/*
 * Toolbox presenter contract, adding the import tool's click handler.
 */
package toolbox;

import mvp.Presenter;

/**
 * 工具箱Presenter
 */
public interface ToolboxPresenter extends Presenter<ToolboxView> {

  void onImportClicked();
}
