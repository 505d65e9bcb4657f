package listui;

import android.app.Activity;

import com.blankj.utilcode.util.KeyboardUtils;

/**
 * Tells a listener when the soft keyboard of an activity opens or closes, through utilcode's
 * KeyboardUtils.
 */
public class KeyboardWatcher {

    public interface OnKeyboardListener {
        void onKeyboardHidden(int height);

        void onKeyboardShown(int height);
    }

    /**
     * Does nothing when watch is false.
     */
    public static void register(Activity activity, final OnKeyboardListener listener, boolean watch) {
        if (!watch || activity == null) {
            return;
        }
        KeyboardUtils.registerSoftInputChangedListener(activity, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                if (height > 0) {
                    listener.onKeyboardShown(height);
                } else {
                    listener.onKeyboardHidden(height);
                }
            }
        });
    }
}
