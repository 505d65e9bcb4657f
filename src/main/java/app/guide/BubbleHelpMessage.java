/*
 * Bubble variant of HelpMessage. show() checks that the target view exists and is visible, records
 * the shown flag in AppFlags, then builds a BubbleView that points at the target inside the
 * container. isAlreadyShown reads that same flag, keyed by guide type followed by guide id as
 * text. hide only sets the bubble to GONE and keeps it.
 */
package app.guide;

import android.view.View;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.BubbleView;

import config.flags.AppFlags;

/**
 * 气泡帮助view
 */
public class BubbleHelpMessage extends HelpMessage {


    private BubbleView bubbleView;
    /**
     * -1 marks a value as unset; show() applies a color or offset only when it differs from -1.
     */
    private int bubbleColor = -1;
    private int textColor = -1;
    private int offset = -1;


    /**
     * 隐藏气泡view
     */
    @Override
    boolean hide() {
        if (bubbleView != null) {
            bubbleView.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * 判断气泡view是否显示过
     */
    @Override
    boolean isAlreadyShown() {
        // The key is int + String concatenation; for example, guideType 3 and guideId 12 give
        // "312".
        return AppFlags.hasShownHelp(getGuideType() + String.valueOf(getGuideId()));
    }

    /**
     * 显示气泡view
     */
    @Override
    boolean show() {
        View targetView = getTargetView();
        if (targetView == null) {
            return false;
        }
        // 当指向目标控件不显示的时候则不显示help气泡框
        if (targetView.getVisibility() != View.VISIBLE) {
            return false;
        }
        // 记录气泡view显示过
        AppFlags.setHelpShown(getGuideType() + String.valueOf(getGuideId()));
        bubbleView = new BubbleView(getTargetView().getContext());
        if (getBubbleColor() != -1) {
            bubbleView.setBubbleColor(getBubbleColor());
        }
        if (getTextColor() != -1) {
            bubbleView.setTextColorResource(getTextColor());
        }
        // Text size is read in pixels from the dimension resource.
        bubbleView.setTextSize(bubbleView.getContext().getResources().getDimensionPixelSize(R.dimen.dimen_28_dip));
        bubbleView.setHelpText(getHelpText());
        // A margin is set only when setOffset supplied a value other than -1.
        if (offset != -1) {
            bubbleView.setScreenMargin(offset);
        }
        bubbleView.setTargetView(getTargetView(), getContainer());
        return true;
    }

    public int getBubbleColor() {
        return bubbleColor;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * 设置偏移
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

}
