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
import o0.f_2;
import o0.g_2;

import java.util.List;
import java.util.concurrent.Callable;

public class CalibrationPresenterImpl extends BasePresenter<CalibrationView> implements CalibrationPresenter {
    public CalibrationPresenterImpl(CalibrationView view) {
        super(view);
    }

    /**
     * Loads the stored rotation and the size info as two separate tasks.
     */
    @Override
    public void start() {
        super.start();
        loadRotation();
        showPointInfo();
    }

    private boolean isSupported() {
        return OpenSizeChecker.hasOpenSizeInfo();
    }

    private void showPointInfo() {
        g_2.d(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Null means no size info, which the continuation skips, so the view shows
                // nothing.
                return !isSupported() ? null : doShowPointInfo();
            }
        }, g_2.i).j(new f_2<String, Object>() {
            @Override
            public Object a(g_2<String> task) {
                if (task.s() != null) {
                    view.showResult(task.s());
                }
                return null;
            }
        }, g_2.k);
    }

    /**
     * Debug text made from the stored size list, read as a JSON list of Point, plus the sizes
     * picked for modes 1 to 4. With nothing stored yet it returns a hint.
     */
    private String doShowPointInfo() {
        String support4To31920x2560Str = AppSettings.getSupport4To3PointList();
        if (TextUtils.isEmpty(support4To31920x2560Str)) {
            return "open camera one time first!";
        }
        List<Point> pointList = GsonUtils.getOrdinaryGson().fromJson(support4To31920x2560Str,
                new TypeToken<List<Point>>() {
                }.getType());
        Point bestPoint = CameraConfiguration.selectSize(pointList, 1);
        Point pointH = CameraConfiguration.selectSize(pointList, 2);
        Point pointM = CameraConfiguration.selectSize(pointList, 3);
        Point pointL = CameraConfiguration.selectSize(pointList, 4);
        StringBuilder result = new StringBuilder();
        result.append("support4To3PointListStr=").append(support4To31920x2560Str)
                .append("\n").append(" best=").append(bestPoint.toString())
                .append(" H=").append(pointH.toString())
                .append(" pointM=").append(pointM.toString())
                .append(" pointL=").append(pointL.toString());
        return result.toString();
    }

    public void loadRotation() {
        g_2.d(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return AppSettings.getCameraRotation();
            }
        }, g_2.i).j(new f_2<Integer, Void>() {
            @Override
            public Void a(g_2<Integer> task) {
                // In this branch the view is not updated; only a debug log is written.
                if (task.w() || task.u()) {
                    Logger.debug(ExceptionUtils.getStackTraceString(task.r()));
                } else if (view != null) {
                    view.showRotation(task.s());
                }
                return null;
            }
        }, g_2.k);
    }


    @Override
    public void setRotation(final int rotation) {
        g_2.d(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                AppSettings.setCameraRotation(rotation);
                return null;
            }
        }, g_2.i);
        if (view != null) {
            view.showRotation(rotation);
        }
    }

}
