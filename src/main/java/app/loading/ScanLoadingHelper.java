/*
 * Shows and hides one LoadingPager overlay on an activity's window decor view. The pager and its
 * activity live in two static fields that every caller shares. Calls from any thread are routed to
 * the UI thread through the Bolts Task.UI_THREAD_EXECUTOR before any view is touched. A show
 * reuses the current pager only for the same activity instance, and a hide detaches the pager and
 * clears both fields.
 */
package app.loading;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ellevik.scannerhd.core.view.load.LoadingPager;

import app.file.MainThreadUtil;

import java.util.concurrent.Callable;

import bolts.Task;

/**
 * 在Activity的DecorView上显示Loading
 */
public class ScanLoadingHelper {
    /**
     * The activity that owns loadingView, compared by identity in showLoadingNow to decide whether
     * the pager can be reused.
     */
    private static Activity activity;
    private static LoadingPager loadingView;

    /**
     * Hides at once; hideLoading posts this to the UI thread when it is called from another
     * thread.
     */
    static void hideLoadingInternal() {
        hideViewNow();
    }

    public static void hideLoading() {
        // Views may only be changed on the main thread, so calls from other threads are posted to
        // the UI executor.
        if (MainThreadUtil.isMainThread()) {
            hideViewNow();
        } else {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() {
                    hideLoadingInternal();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * The pager is set to GONE and removed from the decor view; dropping both references
     * makes the next show build a fresh pager.
     */
    private static void hideViewNow() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
            if (loadingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            }
        }
        activity = null;
        loadingView = null;
    }

    public static void showLoading(final Activity activity, final String prompt, final boolean isCancel) {
        // A null activity is ignored and nothing is shown.
        if (activity == null) {
            return;
        }
        if (MainThreadUtil.isMainThread()) {
            showLoadingNow(activity, prompt, isCancel);
        } else {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() {
                    showLoadingNow(activity, prompt, isCancel);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private static void showLoadingNow(Activity activity, String prompt, boolean isCancel) {
        // The pager is reused only while it exists and belongs to this exact activity instance;
        // otherwise a new one is built for the given activity.
        if (loadingView == null || ScanLoadingHelper.activity == null || activity != ScanLoadingHelper.activity) {
            loadingView = new LoadingPager(activity);
            ScanLoadingHelper.activity = activity;
        }
        // Adding only when the pager has no parent lets repeated show calls reuse it, since
        // ViewGroup.addView throws for a child that already has a parent.
        if (loadingView.getParent() == null) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(loadingView);
        }
        loadingView.setVisibility(View.VISIBLE);
        // Runs on every show, so a second call with a new prompt or cancel flag updates the
        // visible pager.
        loadingView.setState(1, prompt, isCancel);
    }
}
