/*
 * Shows a user's head image full screen in a zoomable PhotoView, opened from an avatar view and
 * closed by tapping the image or through exit(). start puts the image key in a bundle and launches
 * with the avatar as the source view; onCreate reads the key back, inflates the page, loads the
 * image at screen size and builds an enter and exit transition from the intent. Closing always
 * goes through dismissWithAnimation, which plays that transition when one was built.
 */
package com.ellevik.scannerhd.cloud.user.head;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.github.chrisbanes.photoview.PhotoView;
import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import android.view.animation.DecelerateInterpolator;

import app.file.ActivityLauncher;
import app.file.ImageLoader;

import transition.ActivityTransitionBuilder;
import transition.TransitionHandle;

public class ShowHeadImageActivity extends BaseActivity {

    private TransitionHandle transition;
    private String headKey;
    private PhotoView photoView;

    public static void start(Context context, String headKey, AvatarImageView avatarImageView) {
        // A null or empty key launches nothing, so this path never opens the page without a key.
        if (TextUtils.isEmpty(headKey)) {
            return;
        }

        Bundle args = new Bundle();
        args.putString("head_key", headKey);
        ActivityLauncher.start(context, ShowHeadImageActivity.class,
                args, avatarImageView);
    }

    private void loadHeadImage() {
        // Screen width and height are passed as the minimum and maximum display sizes, with the
        // personal avatar drawable as the loader's fallback image.
        int displayMinSize = ScreenUtils.getScreenWidth();
        int displayMaxSize = ScreenUtils.getScreenHeight();

        ImageLoader.loadPic(photoView,
                headKey,
                displayMinSize,
                displayMaxSize,
                getResources().getDrawable(R.drawable.icon_avatar_cloud_personal));
    }

    private void bindClickListener() {
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithAnimation();
            }
        });
    }

    private void initViews() {
        photoView = (PhotoView) findViewById(R.id.touch_imageview);
    }

    private void setupTransition(Bundle savedInstanceState) {
        transition = ActivityTransitionBuilder.from(getIntent())
                .setStartView(contentLayout)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .setEndView(getWindow().getDecorView())
                .build(savedInstanceState);
    }

    @Override
    public void exit() {
        dismissWithAnimation();
    }

    public void dismissWithAnimation() {
        if (transition != null) {
            transition.finishWithTransition(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate so they are already in place when the base class's
        // onCreate runs.
        transparentStatus = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras or a key there is nothing to show, so the activity closes before
        // inflating any layout.
        if (extras == null) {
            finish();
            return;
        }

        this.headKey = extras.getString("head_key");
        if (TextUtils.isEmpty(headKey)) {
            finish();
            return;
        }

        setContentView(R.layout.page_user_head);
        initViews();
        bindClickListener();
        loadHeadImage();
        // Built last, once the layout exists; until then transition is null and
        // dismissWithAnimation falls back to a plain finish.
        setupTransition(savedInstanceState);
    }
}
