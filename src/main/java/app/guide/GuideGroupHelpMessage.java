/*
 * Mask-style guide variant of HelpMessage. show() creates a UserGuideGroupView around the target
 * view, optionally fills it with an inflated help layout whose iv_anim image plays an animated
 * WebP, and adds it to the container. The shown state is stored in AppConfigPrefs by guide type
 * and id. The after-hide task is handed to the group view, or run at once when there is no
 * container, so a chained follow-up still happens.
 */
package app.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.UserGuideGroupView;

import account.AppConfigPrefs;
import app.file.ImageLoader;

/**
 * 引导控制帮助类
 */
public class GuideGroupHelpMessage extends HelpMessage {
    /**
     * -1 selects the default user_help_slid animation; a layoutRes of 0 means no help layout is
     * inflated.
     */
    private int imageRes = -1;
    private UserGuideGroupView groupView;
    private Runnable afterHideTask;
    private int layoutRes;

    /**
     * A layout without an iv_anim view is allowed; the animation step is then skipped.
     */
    static private void bindAnimation(View helpView, int srcRes) {
        ImageView ivAnim = helpView.findViewById(R.id.iv_anim);
        if (srcRes == -1) {
            srcRes = R.mipmap.user_help_slid;
        }
        if (ivAnim != null) {
            ImageLoader.loadWebpWithFrameFix(ivAnim.getContext(), ivAnim, srcRes, true);
        }
    }

    @Override
    boolean hide() {
        if (groupView != null) {
            groupView.setVisibility(View.GONE);
            // True only when show() has created a group view; before that nothing is hidden.
            return true;
        }
        return false;
    }

    @Override
    boolean isAlreadyShown() {
        return AppConfigPrefs.isMaskHelpShown(getGuideType(), getGuideId());
    }

    /**
     * 显示引导提示帮助view
     */
    @Override
    boolean show() {
        View targetView = getTargetView();
        ViewGroup container = getContainer();
        // With no container, the follow-up task runs immediately and false is returned; the shown
        // flag is not saved, so a later attempt can still show it.
        if (container == null) {
            if (afterHideTask != null) {
                afterHideTask.run();
            }
            return false;
        }
        groupView = new UserGuideGroupView(container.getContext());
        groupView.setTargetView(targetView);
        // The group view keeps the task; when it runs after showing is decided by
        // UserGuideGroupView.
        groupView.setAfterHideTask(afterHideTask);
        View helpView = null;
        if (layoutRes != 0) {
            // Inflated with the container as parent for layout params but not attached, because it
            // is added to the group view instead.
            helpView = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
            bindAnimation(helpView, imageRes);
        }
        if (helpView != null) {
            groupView.addView(helpView);
        }
        getContainer().addView(groupView);
        // Saved only after the group view is in the container.
        AppConfigPrefs.setMaskHelpShown(getGuideType(), getGuideId());
        return true;
    }

    /**
     * 当隐藏之后的动作
     */
    public void setAfterHideTask(Runnable afterHideTask) {
        this.afterHideTask = afterHideTask;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    /**
     * 设置引导帮助的layout
     */
    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }
}
