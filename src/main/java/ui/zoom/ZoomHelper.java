/*
 * Animates a view from a source item's screen rectangle up to full screen and back again.
 * prepareZoom reads the source's position, size and image path from a bundle and loads that image
 * into the view. It then fills a ZoomAnimParams and, on a fresh start, runs the zoom-in.
 * runZoomOut later plays the same parameters in reverse. The image comes from the weakly held
 * static cached bitmap when that is still available, otherwise from the file after waiting on the
 * shared lock.
 */
package ui.zoom;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.file.ScreenUtils;

import java.lang.ref.WeakReference;

public class ZoomHelper {

    /**
     * Shared state for image loading: loadBitmap takes the cached bitmap if it is still reachable,
     * otherwise it waits on lock until bitmapLoaded is true.
     */
    public static WeakReference<Bitmap> cachedBitmap = null;
    public static final Object lock = new Object();
    public static boolean bitmapLoaded = false;

    /**
     * 准备并启动缩放动画
     * @param indicator 背景视图，随缩放动画淡入
     */

    public static ZoomAnimParams prepareZoom(Context context, View params, Bundle initBundle, Bundle savedInstanceState,
                                             int duration, TimeInterpolator timeInterpolator, Animator.AnimatorListener listener, View indicator) {
        ZoomSourceInfo info = new ZoomSourceInfo(context, initBundle);
        if (info.path != null) {
            loadBitmap(params, info.path);
        }
        ZoomAnimParams animParams = new ZoomAnimParams();
        animParams.view = params;
        animParams.duration = duration;
        animParams.backgroundView = indicator;
        // After a state restore, the params return with zero offsets and zero scale, and no
        // zoom-in runs, so the view keeps its laid-out size.
        if (savedInstanceState != null) {
            return animParams;
        }
        int viewWidth = ScreenUtils.getScreenWidth(context);
        int viewHeight = ScreenUtils.getScreenHeight(context);
        animParams.translationX = info.left;
        animParams.translationY = info.top;
        // The scale is the source size over the screen size. A source 270 px wide on a 1080 px
        // screen gives scaleX 0.25.
        animParams.scaleX = info.width / (float) viewWidth;
        animParams.scaleY = info.height / (float) viewHeight;
        startZoomAnimation(animParams, timeInterpolator, listener);
        return animParams;
    }

    /**
     * 缩放动画
     */
    private static void startZoomAnimation (
            ZoomAnimParams animParams, TimeInterpolator timeInterpolator, Animator.AnimatorListener listener) {
        View view = animParams.view;
        View backgroundView = animParams.backgroundView;
        // The pivot sits at the top-left corner so that scaling keeps that corner fixed, and the
        // translation alone places it at the source's left and top.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(animParams.scaleX);
        view.setScaleY(animParams.scaleY);
        view.setTranslationX(animParams.translationX);
        view.setTranslationY(animParams.translationY);
        // A ViewPropertyAnimator starts by itself on the next frame once it is configured, so no
        // start call is needed.
        view.animate().setDuration(animParams.duration).scaleX(1).scaleY(1).translationX(0)
                .translationY(0).setListener(listener).setInterpolator(timeInterpolator);
        if (backgroundView != null) {
            backgroundView.setAlpha(0);
            // The same listener is attached to both animators, so it receives events from each
            // when a background view is given.
            backgroundView.animate().alpha(1)
                    .setDuration(animParams.duration).setListener(listener).setInterpolator(timeInterpolator);
        }
    }

    // 优先使用缓存的图片，否则等待加载完成后从文件解码
    private static void loadBitmap (View view, String path) {
        Bitmap bitmap = null;
        WeakReference<Bitmap> reference = cachedBitmap;
        // A cached bitmap is used only once. The reference is cleared after it is taken, so the
        // next load waits and decodes from the file.
        if (reference != null && (bitmap = reference.get()) != null) {
            reference.clear();
        } else {
            synchronized (lock) {
                // The flag is rechecked after every wake-up, every 3-second timeout and every
                // interrupt. The caller's thread is therefore blocked until bitmapLoaded is true.
                while (!bitmapLoaded) {
                    try {
                        lock.wait(3000);
                    } catch (InterruptedException ignore) {
                    }
                }
            }
            bitmap = BitmapFactory.decodeFile(path);
        }
        setBitmapToView(view, bitmap);
    }

    private static void setBitmapToView (View view, Bitmap bitmap) {
        // An ImageView gets the bitmap as its image, while any other view gets it as a background
        // drawable stretched to its bounds.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    /**
     * 收缩的动画
     */
    public static void runZoomOut (
            ZoomAnimParams animParams, TimeInterpolator timeInterpolator, Runnable endCallback, Animator.AnimatorListener listener) {
        View view = animParams.view;
        int duration = animParams.duration;
        int translationX = animParams.translationX;
        int translationY = animParams.translationY;
        float scaleX = animParams.scaleX;
        float scaleY = animParams.scaleY;
        View backgroundView = animParams.backgroundView;
        view.animate().setDuration(duration).scaleX(scaleX).scaleY(scaleY)
                .setInterpolator(timeInterpolator).translationX(translationX).setListener(listener).translationY(translationY);
        // endCallback runs on a timer of the animation's length rather than through the listener,
        // so it fires after that delay even when listener is null.
        view.postDelayed(endCallback, duration);
        if (backgroundView != null) {
            backgroundView.animate().alpha(0)
                    .setDuration(animParams.duration).setInterpolator(timeInterpolator);
        }
    }

}
