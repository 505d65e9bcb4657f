package app.share6;

import android.app.Activity;

/**
 *  分享工具类
 */
public class ShareHelper {

    /**
     * 分享回调接口
     */
    public interface ShareListener {
    }

    public void share(final Activity activity, final String shareURL, final ShareListener listener) {
    }

}
