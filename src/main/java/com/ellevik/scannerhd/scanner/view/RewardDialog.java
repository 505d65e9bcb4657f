/*
 * Builds and shows a reward congratulation dialog from a RewardInfo, with a tell-friends share
 * action and a close button. buildRewardDialog must run before show, because show does nothing
 * while dialog is null. setShareListener can be called before or after building, because the click
 * handler reads the field at tap time.
 */
package com.ellevik.scannerhd.scanner.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import logging.Logger;

public class RewardDialog {
    private Activity activity;
    private Display display;
    private Dialog dialog;
    private RewardShareListener shareListener;

    public RewardDialog(Activity activity) {
        this.activity = activity;
        this.display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    public RewardDialog buildRewardDialog(RewardInfo rewardInfo) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_edu_reward_layout, null);
        TextView tvReward = view.findViewById(R.id.tv_reward_tip);
        Button buttonTellFriends = view.findViewById(R.id.tell_friends);
        ImageView closeImg = view.findViewById(R.id.iv_close);
        // A null RewardInfo shows a reward of 0 instead of failing. The value is turned into a
        // string and formatted into congratulations_to_reward.
        int reward = 0;
        if (rewardInfo != null) {
            reward = rewardInfo.getReward();
        }
        tvReward.setText(String.format(activity.getApplication().getString(R.string.congratulations_to_reward), reward + ""));
        // Dismisses first, then hands control to the share listener if one is set.
        buttonTellFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (shareListener != null) {
                    shareListener.onShare();
                }
            }
        });
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Closing logs an EmailShare analytics event with the Cancel parameter, and the
                // tell-friends path logs nothing.
                AnalysisManager.eventActionWithMap("EmailShare", AnalyticsParams.getToParams("Cancel"));
            }
        });

        dialog = new Dialog(activity, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // The content width is 80 percent of the display width, truncated to an int, so a
        // 1080-pixel display gives 864 and the height wraps the content.
        view.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.80), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void setShareListener(RewardShareListener listener) {
        this.shareListener = listener;
    }


    /**
     * Skips showing when the dialog is already visible. While the activity is finishing it logs a
     * warning instead of showing.
     */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            if (!activity.isFinishing()) {
                dialog.show();
            } else {
                Logger.warn("show:activity isFinishing>warn!");
            }

        }
    }

    public static class RewardInfo {
        int reward;

        public int getReward() {
            return reward;
        }

        public void setReward(int reward) {
            this.reward = reward;
        }
    }

    public interface RewardShareListener {
        void onShare();
    }


}
