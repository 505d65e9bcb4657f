/*
 * Shows toasts through one shared Toast that is reused, so each new message replaces the text of
 * the last one instead of queuing another. Every public method funnels into showOnMainThread,
 * which runs the work directly on the main thread or posts it to the UI executor otherwise.
 */
package ui.dialog;

import android.content.Context;
import android.widget.Toast;

import com.ellevik.scannerhd.core.base.BaseApplication;

import app.file.MainThreadUtil;

import java.util.concurrent.Callable;

import bolts.Task;
import logging.Logger;

/**
 * Toast
 */
public class Toaster {
    /**
     * Created on the first show with the application context and never reset afterwards.
     */
    private static Toast toast = null;

    /**
     * A null context falls back to the application and null text to an empty string; any exception
     * from the toast is printed and swallowed.
     */
    private static void showToast(Context context, String text, int duration) {
        if (context == null) {
            Logger.error("CommonToast", "context is null>error!");
            context = BaseApplication.getInstance();
        }
        if (text == null) {
            text = "";
        }
        try {
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), null,
                        duration);
                toast.setText(text);
            } else {
                toast.setText(text);
                toast.setDuration(duration);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showResource(int resText) {
        show(BaseApplication.getInstance(), BaseApplication.getInstance().getResources().getString(resText));
    }

    public static void show(Context context, String text) {
        showWithDuration(context, text, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context context, String text, int duration) {
        showOnMainThread(context, text, duration);
    }

    public static void showText(String text) {
        show(BaseApplication.getInstance(), text);
    }

    /**
     * Off the main thread, the toast call is posted to bolts' UI executor and runs later, so the
     * caller does not wait for it.
     */
    private static void showOnMainThread(final Context context, final String text, final int duration) {
        if (MainThreadUtil.isMainThread()) {
            showToast(context, text, duration);
        } else {
            Task.call(new Callable<Object>() {
                @Override
                public Object call() {
                    showToast(context, text, duration);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

        }
    }

    public static void showLong(String text) {
        showWithDuration(BaseApplication.getInstance(), text, Toast.LENGTH_LONG);
    }
}
