/*
 * Holds the params and callback given to its setters and passes them to ShareHelper.shareTo on
 * each share call. If no callback was set, share only logs.
 */
package app.share7;

import android.content.Context;

public class ShareManager {

    private ShareParams params;
    private ShareCallback callback;

    public ShareManager() {
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void setParams(ShareParams params) {
        this.params = params;
    }

    public void share(final Context context, final String packageName, final String className) {
        ShareHelper.shareTo(context, params, callback, packageName, className);
    }
}
