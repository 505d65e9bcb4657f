/*
 * Shakes a view sideways with a sine-driven translation, and can vibrate for the same duration.
 */
package util;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 摇一摇效果
 *
 */

public class ShakeAnimator {
    /**
     * 利用平移动画实现的抖动
     */
    public static void shake(View view, int duration, int frequency, int amplitude, boolean enableVibrator) {
        // A null view makes the call a no-op, including the vibration.
        Animation shake = new TranslateShakeAnimation(frequency, amplitude);
        shake.setDuration(duration);
        if (null != view) {
            view.startAnimation(shake);
            if (enableVibrator) VibrateHelper.vibrate2(view.getContext(), duration);
        }
    }

    /**
     * 默认动画
     */
    public static void shakeDefault(View view, int duration, boolean enableVibrator) {
        // Defaults: 30 radians over the run, about 4.8 full swings, and 8 pixels to either side.
        shake(view, duration, 30, 8, enableVibrator);
    }

    /** 主要的方法:水平晃动
     */
    private static class TranslateShakeAnimation extends Animation {
        // 正弦周期运动
        private int frequency;
        private int amplitude;

        public TranslateShakeAnimation(int frequency, int amplitude) {
            this.frequency = frequency;
            this.amplitude = amplitude;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // interpolatedTime runs from 0 to 1, so frequency is the total phase in radians;
            // setTranslate replaces the matrix, so each frame sets the offset instead of adding to
            // it.
            float offset = (float) Math.sin(frequency * interpolatedTime) * amplitude;
            Matrix matrix = t.getMatrix();
            matrix.setTranslate(offset, 0);
            super.applyTransformation(interpolatedTime, t);
        }
    }
}
