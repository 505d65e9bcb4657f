/*
 * Editing actions for a watermark: set text, size, spacing, opacity and color from slider values,
 * clear it, save, and remove the result.
 */
package app.watermark;

import android.content.Context;

import mvp.Presenter;

public interface WaterMarkEditContract extends Presenter<WaterMarkViewContract> {
    void setText(String text);

    void setFontSize(int progress);

    void setTracking(int progress);

    void setAlpha(int progress);

    void setColor(int color);

    String getText();

    void clearWaterMark();

    int getType();

    void save();

    void removeWaterMark(int shareMode, Context context);
}
