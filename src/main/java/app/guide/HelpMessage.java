/*
 * Base for help prompts. It holds the shared target view, container, guide type and id, help text
 * and an optional display condition. tryDisplay is the final entry point: it evaluates the
 * condition, asks the subclass whether the prompt was already shown, and only then calls the
 * subclass show(). The abstract methods are package-private, so only classes in app.guide can
 * implement them.
 */
package app.guide;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

/**
 * 帮助提示的抽象类
 * 使用该类的子类来构建自己的帮助view
 */
public abstract class HelpMessage {

    /**
     * A null condition means the prompt is always allowed.
     */
    private Callable<Boolean> condition;
    private int guideType;
    private String helpText;
    private ViewGroup container;
    private int guideId;
    private View targetView;

    public final boolean tryDisplay() {
        boolean shouldHide;
        try {
            // 显示条件，当条件不满足时不显示在指定的view上
            shouldHide = condition != null && !condition.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // 当条件不满足或已经显示过之后就不显示了
        if (isAlreadyShown() || shouldHide) {
            return false;
        }
        return show();
    }

    public ViewGroup getContainer() {
        return container;
    }

    public int getGuideType() {
        return guideType;
    }

    public String getHelpText() {
        return helpText;
    }

    public int getGuideId() {
        return guideId;
    }

    public View getTargetView() {
        return targetView;
    }

    public void setCondition(Callable<Boolean> condition) {
        this.condition = condition;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setGuideType(int guideType) {
        this.guideType = guideType;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * 判断是否已经显示过
     */
    abstract boolean isAlreadyShown();

    /**
     * 显示help控件
     */
    abstract boolean show();

    /**
     * 隐藏help控件
     */
    abstract boolean hide();
}
