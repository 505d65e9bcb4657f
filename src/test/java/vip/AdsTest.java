package vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.AdManager;
import app.ads.AdUnitIds;
import app.ads.NativeAdManager;
import app.nativead.FileListNativeAdManager;

/**
 * J35: the settings page's banner and the native ads of the page and file lists: no ad network fills them
 * here, so the banner's area is cleared and the lists get no ad to show.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerAndListAdsShowNothingWithoutAFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout bannerArea = new FrameLayout(activity);
        bannerArea.addView(new View(activity));
        AdManager.createAdsView(activity).load(1, bannerArea, null);
        assertEquals(0, bannerArea.getChildCount());

        FileListNativeAdManager.getInstance().loadFileListNativeAd(activity);
        assertNull(FileListNativeAdManager.getInstance().prepareAd(activity));
        NativeAdManager.getInstance().loadAd(activity, AdUnitIds.getNativeUnitId(), null);
        assertNull(NativeAdManager.getInstance().getNativeAd(activity));
    }
}
