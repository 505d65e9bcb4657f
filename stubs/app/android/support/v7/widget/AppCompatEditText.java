/*
 * Stand-in for the old support library's AppCompatEditText, the superclass that emojicon 1.4.1's
 * EmojiconEditText (io.github.rockerhieu:emojicon) was built against. The support library can't sit beside
 * AndroidX in one aapt run (their resources clash), so this class hands on to AndroidX's AppCompatEditText,
 * the same widget under its new name, as Android's jetifier would.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class AppCompatEditText extends androidx.appcompat.widget.AppCompatEditText {

    public AppCompatEditText(Context context) {
        super(context);
    }

    public AppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
