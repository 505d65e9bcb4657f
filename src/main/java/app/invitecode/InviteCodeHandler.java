package app.invitecode;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

/**
 * After an invite page has loaded: a code redeemed there may have made the user a VIP, so the VIP
 * state is asked again (the pages are told when it changed).
 */
public class InviteCodeHandler {

    public static void checkInviteCode(Activity activity) {
        VipManager.clearVipSession();
    }
}
