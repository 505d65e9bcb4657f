/*
 * Presenter that opens the app's social pages and website. The Facebook and Twitter targets start
 * as web addresses and are swapped for app deep links only when the matching app is found on the
 * device; every target then goes through openUrl as an ACTION_VIEW intent. The view given to the
 * constructor is handed to BasePresenter, and no other state is kept.
 */
package ui.social;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ellevik.scannerhd.scanner.R;
import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;

import app.file.ExceptionUtils;

import logging.Logger;

import mvp.BasePresenter;

public class SocialLinksPresenter extends BasePresenter<SocialLinksPresenterContract> implements SocialLinksView {

    public SocialLinksPresenter(SocialLinksPresenterContract view) {
        super(view);
    }

    @Override
    public void start() {
        super.start();
    }

    /**
     * Example: with the Facebook app installed at version code 3002850 or higher the result is a
     * facewebmodal link wrapping the web page; below that it is a page-id deep link; if the
     * package is not found the web address is kept.
     */
    private String getFacebookUrl(Context context) {
        String prefix = "https://www.facebook.com/ExampleApp";
        String facebookUrl = prefix;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = PrivacyProxy.getPackageInfo(packageManager, "com.facebook.katana", 0);
            int code = info.versionCode;
            if (code >= 3002850) {
                facebookUrl = "fb://facewebmodal/f?href=" + prefix;
            } else {
                facebookUrl = "fb://page/100000000000001";
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(ExceptionUtils.getStackTraceString(e));
        }
        return facebookUrl;
    }

    private String getTwitterUrl(Context context) {
        String prefix = "https://twitter.com/ExampleApp";
        String twitterUrl = prefix;
        // The catch takes any Exception, so a missing package or any other lookup failure leaves
        // the web address.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = PrivacyProxy.getPackageInfo(packageManager, "com.twitter.android", 0);
            // An installed but disabled Twitter app also keeps the web address.
            if (info.applicationInfo.enabled) {
                twitterUrl = "twitter://user?user_id=1000000000000000001";
            }
        } catch (Exception e) {
            Logger.error(ExceptionUtils.getStackTraceString(e));
        }
        return twitterUrl;
    }

    private void openUrl(Context context, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // NEW_TASK lets the start succeed when the Context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void jumpToFacebook(Context context) {
        Logger.debug("jumpToFacebook");
        String facebookUrl = getFacebookUrl(context);
        openUrl(context, Uri.parse(facebookUrl));
    }

    @Override
    public void jumpToTwitter(Context context) {
        Logger.debug("jumpToTwitter");
        String twitterUrl = getTwitterUrl(context);
        openUrl(context, Uri.parse(twitterUrl));
    }

    @Override
    public void jumpToWebsite(Context context) {
        Logger.debug("jumpToWebsite");
        // The website address comes from the website_url string resource rather than a constant.
        openUrl(context, Uri.parse(context.getResources().getString(R.string.website_url)));
    }
}
