/*
 * Edits one watermark for a document session and applies it to the pages. On start it loads the
 * mark on a background thread: the first page that has one, else the globally stored mark, else a
 * new default. It then shows that mark and the pages on the UI thread. Setters change the text,
 * font size, tracking, alpha or color in place and push the mark to the view. save applies the
 * mark through the project repository with progress reporting, then either reports saved or stores
 * an edited copy of the project and opens it.
 */
package app.watermark;

import android.content.Context;

import com.blankj.utilcode.util.ToastUtils;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.PageConfig;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;
import com.ellevik.scannerhd.scanner.vp.pagehandler.projectedit.ProjectEditActivity;

import app.docs.callback.NameDetailCallback;
import app.docs.callback.PageOpCallback;
import app.document.DocumentSession;
import app.export.ProjectRepository;
import app.export.picture.WaterMarkCreator;
import app.file.CollectionUtils;
import app.pagination.PageModel;
import watermark.storage.WatermarkStore;

import java.util.List;
import java.util.concurrent.Callable;

import mvp.BasePresenter;

import bolts.Continuation;
import bolts.Task;

import util.ValueConverter;

public class WaterMarkPresenter extends BasePresenter<WaterMarkViewContract> implements WaterMarkEditContract {

    /**
     * Current mark; null until loading finishes or after clearWaterMark, and while null,
     * setTracking, setAlpha and setFontSize do nothing.
     */
    private WaterMark watermark;
    /**
     * Share mode from construction; it also builds the document session and decides what happens
     * after saving.
     */
    private int shareMode;
    private DocumentSession pageModel;
    private WaterMarkCreator renderer;

    public WaterMarkPresenter(WaterMarkViewContract view, int type) {
        super(view);
        this.shareMode = type;
        pageModel = new DocumentSession(type);
        renderer = new WaterMarkCreator();
    }

    /**
     * Returns null when the view is detached, since the default text comes from the host activity;
     * otherwise the new default is also saved as the global watermark.
     */
    private WaterMark createDefaultWaterMark() {
        if (!isViewAttached()) {
            return null;
        }
        WaterMark waterMark = new WaterMark();
        String text = view.getHostActivity().getString(R.string.str_rights_reserved);
        waterMark.setText(text);
        // Alpha byte 0x26 is 38 of 255, so the default is mostly transparent.
        waterMark.setColor(0x260A0B0D);
        waterMark.setFontSize(20);
        waterMark.setTracking(30);
        waterMark.setLeading(40);
        WatermarkStore.saveGlobalWatermark(waterMark);
        return waterMark;
    }

    private void openProjectEdit() {
        if (isViewAttached()) {
            ProjectEditActivity.startFromFolder(view.getHostActivity(), 49, "0");
        }
    }

    /**
     * A null result, possible when the default could not be built, leaves the screen untouched.
     */
    private Object applyLoadedMark(Task<WaterMark> task) {
        WaterMark loaded = task.getResult();
        if (loaded != null) {
            watermark = loaded;
            view.showWaterMark(loaded);
            view.applyWaterMark(watermark);
            refreshPages();
        }
        return null;
    }

    private void exportAndShare() {
        view.showErrorMessage("");
        // Progress and cancel only reach the view while it is attached.
        ProjectRepository.getInstance().applyWaterMark(watermark, shareMode, pageModel.getDocDetail(), new PageOpCallback() {
            @Override
            public void onCancel() {
                if (isViewAttached()) {
                    ToastUtils.showShort(R.string.share_album_fail);
                }
            }

            @Override
            public void onProgress(int current, int total) {
                if (isViewAttached()) {
                    view.showProgress(current, total);
                }
            }

            @Override
            public void onSuccess() {
                if (isViewAttached()) {
                    // Mode 1 ends here; other modes first save an edited copy of the project, then
                    // clear the pre-edit project, open the project editor and report saved.
                    if (shareMode == 1) {
                        view.onSaved();
                    } else {
                        ProjectRepository.getInstance().savePreEditProject(10022, view.getHostActivity(), true,
                                false, new NameDetailCallback() {
                                    @Override
                                    public void onNameResult(String s) {
                                        // A name result is treated as a failure here.
                                        ToastUtils.showShort(R.string.share_album_fail);
                                    }

                                    @Override
                                    public void onDetailResult(ProjectDocDetail projectDocDetail, PageModel<BaseScannerPojo, String> pageModel) {
                                        if (isViewAttached()) {
                                            removeWaterMark(-1, view.getHostActivity());
                                            openProjectEdit();
                                            view.onSaved();
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    @Override
    public void start() {
        super.start();
        loadWaterMark();
    }

    @Override
    public void setTracking(int progress) {
        if (watermark != null) {
            watermark.setTracking(ValueConverter.fromAlphaSliderPercent(progress));
            if (isViewAttached()) {
                view.showWaterMark(watermark);
            }
        }
    }

    @Override
    public void setAlpha(int progress) {
        if (watermark != null) {
            // progress is expected in 0 to 255: 128 turns 0x260A0B0D into 0x800A0B0D, while 256 is
            // shifted out entirely and gives alpha 0.
            int value = progress;
            int color = watermark.getColor();
            // progress replaces the alpha byte, RGB is kept
            color = (value << 24) | (color & 0x00ffffff);
            watermark.setColor(color);
            if (isViewAttached()) {
                view.showWaterMark(watermark);
            }
        }
    }

    @Override
    public String getText() {
        // Empty string when no mark is loaded.
        return watermark != null ? watermark.getText() : "";
    }

    @Override
    public void clearWaterMark() {
        watermark = null;
        view.showWaterMark(watermark);
    }

    @Override
    public int getType() {
        return shareMode;
    }

    public void loadWaterMark() {
        WaterMarkPresenter that = this;
        Task.call(new Callable<WaterMark>() {
            @Override
            public WaterMark call() {
                List<Page> pages = pageModel.getPageList();
                WaterMark loaded = null;
                // Pages are scanned in order; the first with a watermark in its config wins.
                if (CollectionUtils.isNotEmpty(pages)) {
                    for (int i = 0; i < pages.size(); i++) {
                        Page pageCurrent = pages.get(i);
                        PageConfig pageConfig = pageCurrent.getPageConfig();
                        if (pageConfig != null && pageConfig.getWaterMark() != null) {
                            loaded = pageConfig.getWaterMark();
                            break;
                        }
                    }
                }
                // Falls back to the globally stored mark when no page carries one.
                if (loaded == null) {
                    loaded = WatermarkStore.getGlobalWatermark();
                }
                return loaded;
            }
        }, Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<WaterMark, WaterMark>() {
                    @Override
                    public WaterMark then(Task<WaterMark> task) {
                        // Runs without an executor, so it runs on the thread that finished the
                        // load; a default is built only if both sources gave nothing.
                        WaterMark loaded = task.getResult();
                        return loaded == null ? createDefaultWaterMark() : loaded;
                    }
                })
                .continueWith(task -> that.applyLoadedMark(task), Task.UI_THREAD_EXECUTOR);
    }

    public void refreshPages() {
        List<Page> pages = pageModel.getPageList();
        if (CollectionUtils.isNotEmpty(pages)) {
            // A null or empty page list leaves the shown pages unchanged.
            view.showPages(pages);
        }
    }

    @Override
    public void setText(String text) {
        if (watermark == null) {
            // With no mark yet, typing creates the default first; if the view is detached, the
            // text is dropped.
            watermark = createDefaultWaterMark();
            if (watermark == null) {
                return;
            }
        }
        watermark.setText(text);
        view.showWaterMark(watermark);
    }

    @Override
    public void setColor(int color) {
        // Example: alpha 0x26 with color 0xFFFF0000 gives 0x26FF0000.
        if (watermark != null) {
            // keep the current alpha, replace RGB
            watermark.setColor((watermark.getColor() & 0xFF000000) | (color & 0x00FFFFFF));
        }
        // The view is refreshed even when there is no mark, and then it receives null.
        if (isViewAttached()) {
            view.showWaterMark(watermark);
        }
    }

    @Override
    public void setFontSize(int progress) {
        if (watermark != null) {
            watermark.setFontSize(ValueConverter.fromSizeSliderPercent(progress));
            if (isViewAttached()) {
                view.showWaterMark(watermark);
            }
        }
    }

    @Override
    public void save() {
        // Nothing is exported while the view is detached.
        if (!isViewAttached()) {
            return;
        }
        exportAndShare();
    }

    @Override
    public void removeWaterMark(int shareMode, Context context) {
        // Clears the pre-edit project saved after export and drops the repository's progress
        // listener, so later progress no longer reaches this screen.
        ProjectRepository.getInstance().clearPreEditProject(-1, context);
        //Remove progress listener
        ProjectRepository.getInstance().setProgressListener(null);
    }

}
