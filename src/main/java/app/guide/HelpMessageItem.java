/*
 * Queue entry for one HelpMessage. display goes through tryDisplay, so the condition and shown
 * checks apply; hide calls the subclass hide directly.
 */
package app.guide;

/**
 * 帮助提示在队列中的item，在内部保存帮助提示引用
 */
public class HelpMessageItem {

    private HelpMessage helper;

    public HelpMessageItem(HelpMessage helper) {
        this.helper = helper;
    }

    public HelpMessage getHelper() {
        return helper;
    }

    /**
     * 隐藏帮助提示view,
     *
     * @return true隐藏成功,false隐藏失败
     */
    public boolean hide() {
        return helper.hide();


    }

    /**
     * 显示帮助提示view
     *
     * @return true显示成功, false显示失败
     */
    public boolean display() {
        boolean success = helper.tryDisplay();
        return success;
    }
}
