/*
 * Test host, not the app's code: on a phone Toast.makeText takes a null text (the app's CrashHandler makes its
 * toast so and sets the text after); Robolectric's toast throws on it, which would start the crash handler's
 * toast thread again without end. This shadow (robolectric.properties) passes an empty text instead.
 */
package standin;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class NullTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
