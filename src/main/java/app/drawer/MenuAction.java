/*
 * Base for drawer menu entries, each running its own action through execute.
 */
package app.drawer;

public abstract class MenuAction {

    /**
     * 执行事件
     */
    public abstract boolean execute();
}
