package app.share6;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 *  分享工具类
 */
public class ShareHelper {

    /**
     * 分享回调接口
     */
    public interface ShareListener {
        /**
         * Alipay's answer: its resultStatus, "9000" when the order was paid.
         */
        void onResult(String resultStatus);
    }

    /**
     * Hands the order's sign to Alipay's payment and waits for its answer, so it runs off the main
     * thread.
     */
    public void share(final Activity activity, final String shareURL, final ShareListener listener) {
        listener.onResult(new PayTask(activity).payV2(shareURL, true).get("resultStatus"));
    }

}
