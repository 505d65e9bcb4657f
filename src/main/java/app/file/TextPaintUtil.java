/*
 * Changes a TextView's paint to fake bold with a 1-pixel fill-and-stroke, to undo that, or to add
 * an underline.
 */
package app.file;

import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

public class TextPaintUtil {
    public static void resetPaintStroke(TextView view){
        if(view == null){
            return;
        }

        view.getPaint().setStrokeWidth(0f);
        view.getPaint().setStyle(Paint.Style.FILL);
        view.invalidate();
    }

    public static void setBoldText(TextView view){
        if(view == null){
            return;
        }

        view.getPaint().setStrokeWidth(1f);
        // Unlike resetPaintStroke, this does not call invalidate, so the change shows only at the
        // view's next redraw.
        view.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public static void setUnderline(TextView view){
        // ORs in the underline bit, so the flags already set on the paint are kept.
        view.setPaintFlags(view.getPaintFlags() | TextPaint.UNDERLINE_TEXT_FLAG);
        view.invalidate();
    }
}
