/*
 * One toolbox list entry built by ToolListBuilder: either a header, with section set to 1 and only
 * a title, or a tool with a title, an icon resource and a type code.
 */
package toolbox;

public class ToolItem {
    /**
     * 是否为Section,通常Section为1
     */
    private int section = 0;
    /**
     * 工具标题
     */
    private String title;
    /**
     * 工具图标
     */
    private int icon;

    /**
     * Type code set for each tool by ToolListBuilder; headers leave it at 0.
     */
    private int type;

    public int getSection() {
        return section;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
