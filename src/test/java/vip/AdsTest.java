package vip;

import static account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import account.Screens;
import app.user.UuidUtils;
import standin.UserEndpoints;

/**
 * The settings tab's banner. For a user who is not VIP the tab loads the banner into its ad area, which no
 * ad network fills here (the ad SDKs are stand-ins), so the area holds nothing and its close button stays hidden;
 * once the user is VIP (bought on the website, then back in the app) the tab hides the area.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public final Screens.SignedOutDevice device = new Screens.SignedOutDevice();

    @After
    public void endVip() {
        UserEndpoints.expireVip(UuidUtils.getUuid());
    }

    @Test
    public void settingsBannerAreaIsEmptyForOthersAndHiddenForAVip() throws Exception {
        MainActivity main = Screens.openSettingsTab();
        View page = Screens.settingsPage(main);
        View bannerArea = page.findViewById(R.id.bottom_ad_layout);
        assertTrue(bannerArea.isShown());
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.ad_container)).getChildCount());
        assertFalse(page.findViewById(R.id.iv_close_ad).isShown());

        UserEndpoints.grantVip(UuidUtils.getUuid(), UserVipInfo.VIP_TYPE_YEAR, 30);
        Screens.leaveAndReturn(main);
        idleUntil(() -> !bannerArea.isShown());
    }
}
