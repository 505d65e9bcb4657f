/*
 * Shows a reward dialog for a number of reward days. When the user taps share, it builds an email
 * share from string resources and opens a share panel on the top activity.
 */
package ui;

import android.app.Activity;

import analytics.manager.ActivityStack;
import app.share5.ShareInfo;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.RewardDialog;
import logging.Logger;
import share.WebSharePanel;

/**
 * 教育版奖励管理类，用于展示奖励弹窗及分享邮件
 */
public class EduRewardManager {

    /**
     * 分享奖励邮箱
     **/
    private static void shareRewardEmail(int reward, String emailUrl) {
        String template = BaseApplication.getInstance().getString(R.string.bind_edu_mailbox_content);
        String appName = BaseApplication.getInstance().getString(R.string.app_name);
        // The mail template is filled with the reward as text, the app name and the link, in that
        // order.
        String content = String.format(template, reward + "", appName, emailUrl);
        String emailTitle = String.format(BaseApplication.getInstance().getString(R.string.bind_education_mailbox_to_send_vip), appName);
        ShareInfo info = new ShareInfo();
        // The body goes in the url field, the link in the title field and the subject in the image
        // url field.
        info.setUrl(content);
        info.setTitle(emailUrl);
        info.setImageUrl(emailTitle);
        // The panel is attached to the top activity from the analytics ActivityStack, not to the
        // dialog's context.
        Activity aty = ActivityStack.getInstance().getTopActivity();
        WebSharePanel panel = new WebSharePanel(aty, "EmailShare", info);
        panel.showSharePanel();
    }


    /**
     * 展示奖励分享弹窗
     **/
    public static void showRewardDialog(Activity context, int rewardDays, String emailUrl) {
        Logger.debug("EduRewardDialogManger show rewardDays=" + rewardDays + ",link=" + emailUrl);
        RewardDialog.RewardInfo info = new RewardDialog.RewardInfo();
        info.setReward(rewardDays);
        RewardDialog rewardDialog = new RewardDialog(context).buildRewardDialog(info);
        rewardDialog.setShareListener(new RewardDialog.RewardShareListener() {
            @Override
            public void onShare() {
                // Reward days and link are captured when the dialog is built, so a later share
                // sends those values.
                shareRewardEmail(rewardDays, emailUrl);
            }
        });
        rewardDialog.show();
    }

}
