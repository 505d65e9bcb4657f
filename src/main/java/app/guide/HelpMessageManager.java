/*
 * Keeps an ordered queue of help prompts, unique by guide id. disableOnShown tries the prompts in
 * registration order, stops after the first one that shows, and then ignores further calls until
 * enable(). The other methods hide prompts without changing the enabled state.
 */
package app.guide;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 内部帮助提示管理类
 * 管理所有使用帮助提示的view
 * 注意：该类不负责创建、销毁帮助提示中的view，只负责帮助提示类的显示与隐藏
 */
public class HelpMessageManager {
    /**
     * 帮助提示队列，保存所有使用该类的帮助提示item
     */
    private final LinkedList<HelpMessageItem> items;
    /**
     * 已注册的map
     */
    private final HashMap<Integer, HelpMessage> shownMap;

    /***
     * 该帮助是否有效
     */
    private boolean enabled;

    private HelpMessageManager() {
        shownMap = new HashMap<>();
        items = new LinkedList<>();
        enabled = true;
    }

    private boolean hasDisplayable() {
        // Items that return false, because they were already shown, their condition failed or
        // their target is missing, are skipped. At most one prompt is shown per call.
        for (HelpMessageItem help : items) {
            // 只要有一个item能够显示，就算是有效帮助提示
            if (help.display()) {
                return true;
            }
        }
        return false;
    }

    public static HelpMessageManager getInstance() {
        // Each call builds a fresh manager with an empty queue, so registrations are not shared
        // between callers.
        return new HelpMessageManager();
    }

    public void register(HelpMessage helpMessage) {
        // Only the guide id is checked; for example, a second prompt with id 5 but a different
        // type is ignored.
        if (shownMap.containsKey(helpMessage.getGuideId())) {
            return;
        }
        shownMap.put(helpMessage.getGuideId(), helpMessage);
        items.add(new HelpMessageItem(helpMessage));
    }

    /**
     * 尝试显示提示，显示成功后设置为无效
     */
    public void disableOnShown() {
        if (enabled) {
            // 当队列当中有一个可以显示的help item，则禁用该管理类
            boolean hide = hasDisplayable();
            // Stays enabled only when nothing was shown, so a later call can retry.
            enabled = hide == false;
        }
    }

    /**
     * 取消提示
     */
    public void disable() {
        enabled = false;
    }

    /**
     * 隐藏所有的帮助提示
     */
    public void displayAll() {
        // Hides each queued item in order; nothing is displayed here.
        for (int i = 0; i < items.size(); i++) {
            HelpMessageItem item = items.get(i);
            item.hide();
        }
    }

    /**
     * 隐藏指定类型和id的帮助提示
     */
    public void hideByGuide(int type, int position) {
        for (int i = 0; i < items.size(); i++) {
            HelpMessage helpMessage = items.get(i).getHelper();
            // The position argument is compared with the guide id; every item matching both values
            // is hidden.
            if (helpMessage.getGuideType() == type && helpMessage.getGuideId() == position) {
                helpMessage.hide();
            }
        }

    }

    public void enable() {
        enabled = true;
    }
}
