package app.invitecode;

import android.app.Activity;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import org.greenrobot.eventbus.EventBus;

import app.state.RefreshEvent;

/**
 * After an invite page has loaded: a code redeemed there may have made the user a VIP, so the VIP
 * state is asked again and the pages are told when it changed.
 */
public class InviteCodeHandler {

    public static void checkInviteCode(Activity activity) {
        final boolean wasVip = VipManager.isUserVip();
        VipManager.clearVipSession();
        new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo vipInfo) {
                if (vipInfo != null && vipInfo.isUserVip() != wasVip) {
                    EventBus.getDefault().post(new RefreshEvent());
                }
            }

            @Override
            public void onVipLoadFailed() {
            }
        }).refreshVipSilently();
    }
}
