/*
 * Compact cloud widget whose state is login status, cloudStatus, capacityLevel and a syncing flag.
 * refreshView turns that state into an icon, a progress drawable, and either the capacity row or
 * the login prompt. setCloudCapacity derives the level from usage, and setCloudStatus stores the
 * status. setSyncStart spins a loading icon until setSyncEnd, after which refreshView restores the
 * normal look. Taps on the whole view reach the listener with the status and the full flag.
 */
package com.ellevik.scannerhd.scanner.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ellevik.scannerhd.scanner.R;

import app.file.ClickUtils;
import app.file.SizeFormat;

import user.UserManager;

public class CloudCapacityView extends FrameLayout implements View.OnClickListener {
    private ImageView cloudIcon;
    private ImageView loadingIcon;
    private TextView capacityText;
    private ProgressBar progressBar;
    private View capacityLayout;
    private TextView loginText;
    /**
     * 0 inflates the standard layout and 1 the settings layout; it is read once from XML, so a
     * view made in code uses 0.
     */
    private int layoutType = 0;

    private int cloudStatus;
    private int capacityLevel;
    /**
     * Set by refreshView: each pass past the login and sync checks clears it, then sets it only
     * for cloudStatus above 0 with level 2.
     */
    private boolean isFull = false;

    private boolean syncing = false;

    private ObjectAnimator rotateAnimator;

    private OnCloudViewClickListener clickListener;

    public CloudCapacityView(Context context) {
        super(context);
        inflateLayout(null);
    }

    public CloudCapacityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(attrs);
    }

    public CloudCapacityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(attrs);
    }

    /**
     * 设置组件类型
     *
     * @param attrs 属性集
     */
    private void inflateLayout(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CloudCapacityView);
            layoutType = ta.getInt(R.styleable.CloudCapacityView_layout_type, 0);
            ta.recycle();
        }

        View view = null;
        if (layoutType == 0) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.layout_cloud_capacity, null);
        } else if (layoutType == 1) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.layout_cloud_capacity_in_setting, null);
        }
        // The inflated layout becomes the only child, so the lookups below search it; any id it
        // lacks leaves that field null.
        addView(view);
        cloudIcon = findViewById(R.id.iv_cloud);
        loadingIcon = findViewById(R.id.iv_cloud_loading);
        capacityText = findViewById(R.id.tv_capacity);
        progressBar = findViewById(R.id.progress_cloud);
        capacityLayout = findViewById(R.id.ll_progress_capacity);
        loginText = findViewById(R.id.tv_login);

        setOnClickListener(this);
    }

    private void refreshView() {
        if (loadingIcon == null) {
            return;
        }
        if (cloudIcon == null) {
            return;
        }
        if (loginText == null) {
            return;
        }
        if (capacityLayout == null) {
            return;
        }

        // Logged out: the spinner stops even if a sync is running, and the login prompt replaces
        // the capacity row.
        if (!UserManager.getInstance().isLoggedIn()) {
            loadingIcon.setVisibility(GONE);
            stopRotate();
            cloudIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cloud_open, null));
            capacityLayout.setVisibility(GONE);
            loginText.setVisibility(VISIBLE);
            return;
        }

        // While syncing, the icon chosen by updateSyncState is kept; setSyncEnd calls back here to
        // apply the current state.
        if (syncing) {
            return;
        }

        isFull = false;
        capacityLayout.setVisibility(VISIBLE);
        loginText.setVisibility(GONE);
        // cloudStatus 0 shows the closed look at any level; a negative status or an unknown level
        // leaves the icon and drawable as they were.
        if (cloudStatus == 0) {
            cloudIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cloud_close, null));
            progressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_capacity_progress_close, null));
        } else if (cloudStatus > 0) {
            if (capacityLevel == 0) {
                cloudIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cloud_open, null));
                progressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_capacity_progress, null));
            } else if (capacityLevel == 1) {
                cloudIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cloud_insufficient, null));
                progressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_capacity_progress_insufficient, null));
            } else if (capacityLevel == 2) {
                isFull = true;
                cloudIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cloud_full, null));
                progressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.cloud_capacity_progress_full, null));
            }
        }
    }

    private void updateSyncState() {
        if (syncing) {
            loadingIcon.setVisibility(VISIBLE);
            startRotate();
            // While syncing, level 0 gets the background icon and levels 1 and 2 the insufficient
            // icon.
            if (capacityLevel == 0) {
                cloudIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cloud_bg, null));
            } else if (capacityLevel == 1 || capacityLevel == 2) {
                cloudIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_cloud_insufficient, null));
            }
        } else {
            loadingIcon.setVisibility(GONE);
            stopRotate();
            refreshView();
        }
    }

    /**
     * 判断云盘中是否显示容量数据
     *
     * @return true 显示容量
     */
    public boolean hasCapacity() {
        return capacityText != null && !TextUtils.isEmpty(capacityText.getText());
    }

    @Override
    public void onClick(View v) {
        // A tap is dropped when ClickUtils.isClickWithin(200) is true, or when no listener is set.
        if (ClickUtils.isClickWithin(200)) {
            return;
        }
        if (clickListener != null) {
            clickListener.onCloudClick(cloudStatus, isFull);
        }
    }

    /**
     * 设置云盘容量信息
     *
     * @param usedCapacity  已使用容量
     * @param totalCapacity 总容量
     */
    public void setCloudCapacity(String usedCapacity, String totalCapacity) {
        // Argument order is total first, then used.
        String capacity = SizeFormat.formatSizeRatio(totalCapacity, usedCapacity);
        if (capacityText != null) {
            capacityText.setText(capacity);
        }

        int progress = SizeFormat.calcProgressValue(usedCapacity, totalCapacity, 10000);
        // 0 to 7499 gives level 0, 7500 to 9999 level 1, and 10000 or above gives level 2.
        // A negative value keeps the previous level.
        if (progress >= 0 && progress < 7500) {
            capacityLevel = 0;
        } else if (progress >= 7500 && progress < 10000) {
            capacityLevel = 1;
        } else if (progress >= 10000) {
            capacityLevel = 2;
        }

        // refreshView runs before setProgress, so the drawable for the new level is in place;
        // 8000, for example, selects level 1's drawable and then applies progress 8000.
        refreshView();
        progressBar.setProgress(progress);
    }

    /**
     * 设置云盘状态
     *
     * @param status 云盘状态
     */
    public void setCloudStatus(int status) {
        cloudStatus = status;
        updateSyncState();
        refreshView();
    }

    public void setOnCloudViewClickListener(OnCloudViewClickListener listener) {
        clickListener = listener;
    }

    public void setSyncStart() {
        syncing = true;
        updateSyncState();
    }

    public void setSyncEnd() {
        syncing = false;
        updateSyncState();
    }

    public void startRotate() {
        if (rotateAnimator != null) {
            if (!rotateAnimator.isRunning()) {
                rotateAnimator.start();
            }
            return;
        }
        // Created on first use and reused afterwards: a full turn of loadingIcon every 2000 ms,
        // repeating without end, and the null interpolator keeps the speed constant.
        rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
        rotateAnimator.setDuration(2000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(null);
        rotateAnimator.start();
    }

    public void stopRotate() {
        // cancel leaves the icon at its current angle; the next start begins again from 0.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    public interface OnCloudViewClickListener {
        void onCloudClick(int status, boolean isFull);
    }

}
