/*
 * Holds one zoom animation's settings: the target view, its backdrop, the duration, and the start
 * offset and scale that zooming out returns to.
 */
package ui.zoom;

import android.view.View;

public class ZoomAnimParams {
    /**
     * 动画的时长
     */
    public int duration = 1000;

    /**
     * 执行缩放动画的 view
     */
    public View view;

    /**
     * 作为 view 的背景，随动画淡入淡出
     */
    public View backgroundView;

    public int translationX;
    public int translationY;
    public float scaleX;
    public float scaleY;
}
