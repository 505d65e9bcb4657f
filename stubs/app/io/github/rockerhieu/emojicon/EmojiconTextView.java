/*
 * Stand-in for emojicon's EmojiconTextView (io.github.rockerhieu:emojicon). The only build the registry
 * serves (1.4.1) extends the old support library's AppCompatTextView, which this AndroidX build lacks, so
 * it cannot load. The platform draws emoji itself, so the text view is the AndroidX one unchanged.
 */
package io.github.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiconTextView extends AppCompatTextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
