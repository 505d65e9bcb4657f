/*
 * Shows a full-screen, bottom-anchored dialog of capture-mode shortcuts over a snapshot of the
 * caller's screen, and reports the chosen mode by its integer tag. The constructor inflates the
 * layout, sizes the window to the display and builds the item rows. show() then snapshots the
 * caller's view, paints a camera frame where the surface view sits, and hands the result to
 * ImageLoader as the window background before fading the panel in. Item taps, the close button and
 * taps on the content area all end in the same scale-and-fade dismissal, which calls dismiss()
 * only when the 200 ms animation finishes.
 */
package com.ellevik.scannerhd.scanner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.capture.camera.widget.CustomSurfaceView;

import app.file.BitmapUtils;
import app.file.ClickUtils;
import app.file.ImageLoader;
import app.file.StatusBarUtils;

import analytics.storage.Analytics;

import java.util.HashMap;

public class CaptureMenuDialog implements View.OnClickListener {

    private Dialog dialog;
    /**
     * Panel that the show and dismiss animations scale and fade. It is looked up in initViews
     * during construction, so it is set before show() can run.
     */
    private View rootLayout;
    private View contentLayout;
    private Activity activity;
    private Display display;
    private TextView closeButton;

    public CaptureMenuDialog(Activity context) {
        dialog = new Dialog(context);
        activity = context;
        View rootView = LayoutInflater.from(activity).inflate(R.layout.layout_capture_menu, null, true);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        // The root is inflated without a parent, so it carries no layout params of its own; it is
        // given the full display size here.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(display.getWidth(), display.getHeight()));
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        //设置弹出框位置
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Window blur behind is only available from API 31. Older devices get no window blur here
        // and only the background bitmap applied in show().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            window.setBackgroundBlurRadius(100);
        }
        // Sizing the window to the display replaces the dialog's default width so the menu covers
        // the whole screen. An x and y of 0 keep it flush with the bottom gravity.
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        initViews(rootView);
    }

    /**
     * Grows the panel from 1.0 to 1.1 scale while fading it from opaque to clear over 200 ms. The
     * dialog is dismissed only in onAnimationEnd, so the fade stays visible before the window
     * goes.
     */
    private void animateDismiss() {
        //消失动画
        PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f);
        PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f);
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(rootLayout, holderScaleX, holderScaleY, holderAlpha);
        animator.setDuration(200);
        animator.setInterpolator(createInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (dialog != null){
                    dialog.dismiss();
                }
            }

        });
        animator.start();
    }

    //显示对话框动画
    private void animateShow(View rootLayout) {
        // The dialog must be showing before the animation starts, otherwise the shrink from 1.1 to
        // 1.0 scale and the fade-in would run on a view that is not on screen.
        if (dialog != null){
            dialog.show();
        }

        PropertyValuesHolder holderScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f, 1f);
        PropertyValuesHolder holderScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f, 1f);
        PropertyValuesHolder holderAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f, 1f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(rootLayout, holderScaleX, holderScaleY, holderAlpha);
        animator.setDuration(200);
        animator.setInterpolator(createInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

        });
        animator.start();
    }

    /**
     * Receives the tag of a tapped menu item. It may stay null, in which case taps only dismiss
     * the menu.
     */
    private OnMenuItemSelectedListener listener;

    /**
     * Inflates one item, fills its icon and label, and tags it with the mode id that onClick later
     * reads back. When both isNew and isLimitFree are true, the limit-free badge wins because it
     * is applied second. With both false, the badge keeps the visibility set in the item layout.
     */
    private View createMenuItem(int drawableId, int stringId, int tag, boolean isNew, boolean isLimitFree) {
        View menuItem = LayoutInflater.from(activity).inflate(R.layout.layout_capture_menu_item, null);
        ImageView iconImageView = menuItem.findViewById(R.id.iv_icon);
        TextView nameTextView = menuItem.findViewById(R.id.tv_name);
        ImageView isNewImageView = menuItem.findViewById(R.id.iv_is_new);

        // 设置资源
        iconImageView.setImageResource(drawableId);
        nameTextView.setText(stringId);
        if (isNew){
            isNewImageView.setVisibility(View.VISIBLE);
            isNewImageView.setImageResource(R.drawable.ic_new);
        }
        if (isLimitFree){
            isNewImageView.setVisibility(View.VISIBLE);
            isNewImageView.setImageResource(R.drawable.ic_limit_free_round);
        }

        // 设置tag和点击事件
        menuItem.setTag(tag);
        menuItem.setOnClickListener(this);

        // Zero width with weight 1 makes the row's LinearLayout split its width between items by
        // weight rather than by each item's content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        menuItem.setLayoutParams(layoutParams);
        return menuItem;
    }


    /**
     * Wires the dismiss gestures and fills the three rows. The tags are the ids passed to the
     * listener; 5 and 6 each appear in both the scan row and the work-study row, so each of those
     * pairs reports the same id.
     */
    private void initViews(View rootView) {
        contentLayout = rootView.findViewById(R.id.content_layout);
        // A tap on the content area closes the menu without notifying the listener or sending
        // analytics.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    animateDismiss();
                }

            }
        });

        rootLayout = rootView.findViewById(R.id.rl_root);
        LinearLayout scanLayout = rootView.findViewById(R.id.ll_scan_root);
        LinearLayout drawLayout = rootView.findViewById(R.id.ll_work_study_root);
        LinearLayout otherLayout = rootView.findViewById(R.id.ll_other_menu_root);
        scanLayout.addView(createMenuItem(R.drawable.capture_menu_file, R.string.capture_mode_ordinary, 0, false, false));
        scanLayout.addView(createMenuItem(R.drawable.capture_menu_idcard, R.string.capture_mode_id_card, 1, false, false));
        scanLayout.addView(createMenuItem(R.drawable.capture_menu_screen, R.string.capture_screen, 5, false, false));
        scanLayout.addView(createMenuItem(R.drawable.capture_menu_wipe_writing, R.string.wipe_writing, 6, false, false));

        drawLayout.addView(createMenuItem(R.drawable.capture_menu_translation, R.string.capture_mode_translation, 7, false, false));
        drawLayout.addView(createMenuItem(R.drawable.capture_menu_text_ocr, R.string.capture_mode_ocr, 4, false, false));
        drawLayout.addView(createMenuItem(R.drawable.capture_menu_ppt, R.string.capture_mode_ppt, 5, false, false));
        drawLayout.addView(createMenuItem(R.drawable.capture_menu_wipe_test_paper, R.string.wipe_test_paper, 6, false, false));

        otherLayout.addView(createMenuItem(R.drawable.capture_nemu_qrcode, R.string.too_qr_code, 2, false, false));


        closeButton = rootView.findViewById(R.id.tv_close);
        // Closing starts the dismissal and records a mode-selected analytics event with mode
        // "close"; the listener is not called.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    animateDismiss();
                }
                HashMap<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("mode", "close");
                Analytics.trackEvent("scannerHD_psc_camera_cameraNavBox_modeSelected", analyticsMap);
            }
        });
    }

    /**
     * Shared handler for every menu item, which is why it reads the mode from the view tag. Only
     * items built by createMenuItem register this listener, so the tag is always an Integer.
     */
    @Override
    public void onClick(View view) {
        // A click arriving while ClickUtils.isClickWithin(200) reports true is dropped entirely,
        // so neither the listener nor the dismissal runs for it.
        if(ClickUtils.isClickWithin(200)) {
            return;
        }
        int id = (Integer) view.getTag();
        if (listener != null) {
            listener.onItemSelected(id);
        }
        // Dismissal follows the listener call, so the listener runs while the menu is still
        // showing.
        animateDismiss();
    }

    private AccelerateDecelerateInterpolator createInterpolator() {
        return new AccelerateDecelerateInterpolator();
    }

    /**
     * Builds the window background from rootView's drawing cache, so rootView must already be laid
     * out. The supplied camera frame is stretched to the surface view's size and painted where
     * that view sits, and the result goes to ImageLoader together with the dialog window.
     */
    private void captureBackground(View rootView, Window window, Activity activity, CustomSurfaceView surfaceView, Bitmap back) {
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap backBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);

        if (surfaceView != null) {
            int[] surfaceViewLocation = new int[2];
            surfaceView.getLocationOnScreen(surfaceViewLocation);
            Rect surfaceRect = new Rect();

            int statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);

            Canvas canvas = new Canvas(backBitmap);
            // A null or recycled frame is skipped, leaving the plain snapshot in the surface
            // view's area.
            if (back != null && !back.isRecycled()) {
                back = BitmapUtils.scaleBitmapStretch(back, surfaceView.getWidth(), surfaceView.getHeight());
                // Screen coordinates are shifted up by the status bar height to land in rootView's
                // space, taking rootView to start just below the status bar. For example, a
                // surface at screen y 300 with an 80 px status bar is painted at y 220.
                canvas.drawBitmap(back, surfaceViewLocation[0], surfaceViewLocation[1] - statusBarHeight, null);
            }
            surfaceView.setDrawingCacheEnabled(false);
        }
        ImageLoader.setBlurBackground(window, activity, backBitmap);
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Order matters: the background is built and applied before animateShow shows the dialog and
     * fades the panel in. surfaceView and bitmap may be null, in which case only the snapshot of
     * rootView is used.
     */
    public void show(View rootView, CustomSurfaceView surfaceView, Bitmap bitmap) {
        Window window = dialog.getWindow();
        captureBackground(rootView, window, activity, surfaceView, bitmap);
        animateShow(this.rootLayout);
    }

    /**
     * Callback receiving the tag of the selected item, one of the ids set in initViews.
     */
    public interface OnMenuItemSelectedListener {
       void onItemSelected(int menuItemId);
    }

}
