package app.share2;

/**
 * 存储 Left/Right/Top 边界值
 */
public class Margins {

    /**
     * Every value is 0 until it is set, and setters apply no range checks.
     */
    private int left;
    private int right;
    private int top;

    public int getLeft() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return left;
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
}
