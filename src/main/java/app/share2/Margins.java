/*
 * Holds three ints, left, right and top, with plain getters and setters; setIconRes also writes
 * left, setTitleRes writes top, and setType and getType share the right field, so each setter
 * overwrites the value set by its paired setter.
 */
package app.share2;

/**
 * 存储 Left/Right/Top 边界值
 */
public class Margins {

    private int left;
    private int right;
    private int top;

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int left) {
        this.right = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setLeft(int right) {
        this.left = right;
    }

    public void setIconRes(int iconRes) {
        this.left = iconRes;
    }

    public void setTitleRes(int titleRes) {
        this.top = titleRes;
    }

    public void setType(int type) {
        this.right = type;
    }

    public int getType() {
        return right;
    }
}
