/*
 * View side of the eraser editor: the presenter pushes image paths, VIP state, a max count and
 * progress into it, and reads back the edited path, mode and pending-change state.
 */
package magic;

import android.content.Context;

import mvp.View2;

public interface MagicEditView extends View2<MagicPresenterContract> {

    void showResultPath(String resultPath);

    String getCurrentPath();

    void setVipEnabled(boolean vipEnabled);

    void onEraseSuccess();

    boolean hasPendingChanges();

    void setOriginalPath(String originalPath);

    void setContentPath(String contentPath);

    void showResult();

    void onRequestError();

    boolean isMagicMode();

    void setMaxCount(int maxCount);

    void showMagicPath(String magicFilePath);

    void showProgress();

    void onEraseFailed();

    Context getContext();
}
