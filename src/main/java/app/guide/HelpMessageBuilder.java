/*
 * Creates a BubbleHelpMessage for type 0 or a GuideGroupHelpMessage for type 1 and configures it
 * through chained setters. Setters that apply to only one variant are ignored silently for the
 * other. getHelper hands out the configured instance.
 */
package app.guide;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

/**
 * 帮助提示的构建类
 */
public class HelpMessageBuilder {
    private HelpMessage helper;
    /**
     * Kept so each variant-specific setter can check which subclass was created before casting.
     */
    private int type;

    /**
     * 构造函数
     *
     * @param type       1为引导帮助, 0为气泡帮助
     * @param targetView 需要显示帮助的view
     * @param container  包裹帮助view的容器
     * @param guideType  帮助类型
     * @param guideId    帮助id
     */
    public HelpMessageBuilder(int type, View targetView, ViewGroup container, int guideType, int guideId) {
        this.type = type;
        // Any other type leaves helper null and the constructor throws; for example, type 2 raises
        // IllegalArgumentException.
        if (type == 0) {
            helper = new BubbleHelpMessage();
        } else if (type == 1) {
            helper = new GuideGroupHelpMessage();
        }
        if (helper == null) {
            throw new IllegalArgumentException("no this helpMessage type");
        }
        helper.setTargetView(targetView);
        helper.setContainer(container);
        helper.setGuideType(guideType);
        helper.setGuideId(guideId);
    }

    /**
     * 当取消帮助后的后续操作
     */
    public HelpMessageBuilder setAfterHideTask(Runnable task) {
        // The cast matches the GuideGroupHelpMessage created for type 1; for type 0 the task is
        // dropped.
        if (type == 1) {
            ((GuideGroupHelpMessage) helper).setAfterHideTask(task);
        }
        return this;
    }

    /**
     * 设置气泡的偏移
     *
     * @param offset pixel.
     */
    public HelpMessageBuilder setOffset(int offset) {
        // Only bubble prompts take an offset; for type 1 the value is dropped.
        if (type == 0) {
            ((BubbleHelpMessage) helper).setOffset(offset);
        }
        return this;
    }

    public HelpMessage getHelper() {
        return helper;
    }

    /**
     * 判断是否需要显示help控件
     */
    public HelpMessageBuilder setCondition(Callable<Boolean> condition) {
        helper.setCondition(condition);
        return this;
    }

    /**
     * 设置help文字
     */
    public HelpMessageBuilder setHelpText(String helpText) {
        helper.setHelpText(helpText);
        return this;
    }

    /**
     * 设置help 引导的资源文件
     */
    public HelpMessageBuilder setImageRes(int imageRes) {
        // Only guide prompts use an animation resource; for type 0 the value is dropped.
        if (type == 1) {
            ((GuideGroupHelpMessage) helper).setImageRes(imageRes);
        }
        return this;
    }

    /**
     * 设置引导help的layout
     */
    public HelpMessageBuilder setLayoutRes(int layoutRes) {
        // Only guide prompts inflate a layout; for type 0 the value is dropped.
        if (type == 1) {
            ((GuideGroupHelpMessage) helper).setLayoutRes(layoutRes);
        }
        return this;
    }
}
