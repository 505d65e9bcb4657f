/*
 * Calibration presenter that reads settings off the UI thread and hands the results to the view on
 * the UI thread through Bolts continuations. On start it loads the value it calls rotation, which
 * is the scan-quality type in AppSettings, and builds a camera size report. setRotation stores a
 * new value in the background and updates the view at once, without waiting for the write.
 */
package ui.calibrate;

import android.graphics.Point;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import app.file.ExceptionUtils;
import app.gson.GsonUtils;
import app.settings2.AppSettings;
import camera.CameraConfiguration;
import debug.OpenSizeChecker;
import logging.Logger;
import mvp.BasePresenter;
import bolts.Continuation;
import bolts.Task;

import java.util.List;
import java.util.concurrent.Callable;

public class CalibrationPresenterImpl extends BasePresenter<CalibrationView> implements CalibrationPresenter {
    public CalibrationPresenterImpl(CalibrationView view) {
        super(view);
    }

    @Override
    public void start() {
        super.start();
        loadRotation();
        showPointInfo();
    }

    /**
     * The report is built only when OpenSizeChecker has size information; otherwise null is
     * returned and the view gets nothing.
     */
    private boolean isSupported() {
        return OpenSizeChecker.hasOpenSizeInfo();
    }

    private void showPointInfo() {
        Task.call(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return !isSupported() ? null : doShowPointInfo();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                // A null result leaves the view as it was.
                if (task.getResult() != null) {
                    view.showResult(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns a hint when no list is stored; otherwise parses the JSON list of Points and picks
     * one point for each quality level 1 to 4, appending them after the raw string.
     */
    private String doShowPointInfo() {
        String support4To31920x2560Str = AppSettings.getSupport4To3PointList();
        if (TextUtils.isEmpty(support4To31920x2560Str)) {
            return "open camera one time first!";
        }
        List<Point> pointList = GsonUtils.getOrdinaryGson().fromJson(support4To31920x2560Str,
                new TypeToken<List<Point>>() {
                }.getType());
        Point bestPoint = CameraConfiguration.choosePointByScanQuality(pointList, 1);
        Point pointH = CameraConfiguration.choosePointByScanQuality(pointList, 2);
        Point pointM = CameraConfiguration.choosePointByScanQuality(pointList, 3);
        Point pointL = CameraConfiguration.choosePointByScanQuality(pointList, 4);
        StringBuilder result = new StringBuilder();
        result.append("support4To3PointListStr=").append(support4To31920x2560Str)
                .append("\n").append(" best=").append(bestPoint.toString())
                .append(" H=").append(pointH.toString())
                .append(" pointM=").append(pointM.toString())
                .append(" pointL=").append(pointL.toString());
        return result.toString();
    }

    public void loadRotation() {
        Task.call(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return AppSettings.getScanQualityType();
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> task) {
                // Failures are only logged at debug level; the null check on view covers a
                // presenter whose view is gone.
                if (task.isFaulted() || task.isCancelled()) {
                    Logger.debug(ExceptionUtils.getStackTraceString(task.getError()));
                } else if (view != null) {
                    view.showRotation(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    @Override
    public void setRotation(final int rotation) {
        // The write runs unawaited, so the view may show the new value before it is stored.
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                AppSettings.setScanQualityType(rotation);
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);
        if (view != null) {
            view.showRotation(rotation);
        }
    }

}
