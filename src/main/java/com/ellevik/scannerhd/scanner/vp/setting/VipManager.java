package com.ellevik.scannerhd.scanner.vp.setting;

import android.content.Context;

import com.ellevik.scannerhd.core.user.bean.PersonalInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.vp.velrerix.VelreRixActivity;
import com.ellevik.scannerhd.core.vp.velrerix.VelreRixPresenter;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;

import org.greenrobot.eventbus.EventBus;

import analytics.labels.ShareChannelNames;
import app.state.RefreshEvent;
import user.UserManager;
import user.store.VipInfoStore;

/**
 * The user's VIP state and the purchase page. The state comes only from the server's answer
 * (through VelreRixPresenter, kept in VipInfoStore); nothing here grants VIP.
 */
public class VipManager implements VelreRixPresenter.VelreRixCallback {

    private static UserVipInfo cachedVipInfo;

    private final VipStateListener listener;
    private final VelreRixPresenter presenter;
    /**
     * Answers of the presenter that come before the one the listener hears: refreshVipInfo first
     * answers with the state at hand, then with the server's.
     */
    private int skippedAnswers;
    /**
     * The signed-in user's transcription time before the answer the listener hears.
     */
    private long audioTime;

    public interface VipStateListener {
        void onVipLoaded(UserVipInfo vipInfo);

        void onVipLoadFailed();
    }

    public VipManager(VipStateListener listener) {
        this.listener = listener;
        this.presenter = new VelreRixPresenter(this);
    }

    /**
     * Asks the server, showing nothing, and answers once, with its answer (or the stored state when
     * it fails).
     */
    public void refreshVipSilently() {
        skippedAnswers = 1;
        audioTime = audioTime();
        presenter.refreshVipInfo();
    }

    public void refreshVipWithLoading() {
        refreshVipSilently();
    }

    /**
     * The answer the listener hears is also stored, so that the stored state follows the server;
     * when it changes the VIP state or the transcription time, the pages that show them read them again.
     */
    @Override
    public void onVipInfoLoaded(UserVipInfo vipInfo) {
        if (skippedAnswers > 0) {
            skippedAnswers--;
            cachedVipInfo = vipInfo;
            return;
        }
        boolean wasVip = isUserVip();
        long time = audioTime();
        cacheVipInfo(vipInfo);
        if (vipInfo != null && (vipInfo.isUserVip() != wasVip || time != audioTime)) {
            EventBus.getDefault().post(new RefreshEvent());
        }
        audioTime = time;
        if (listener != null) {
            listener.onVipLoaded(vipInfo);
        }
    }

    @Override
    public void onVipInfoFailed() {
        if (skippedAnswers > 0) {
            skippedAnswers--;
        } else if (listener != null) {
            listener.onVipLoadFailed();
        }
    }

    private static long audioTime() {
        PersonalInfo info = UserManager.getInstance().getPersonalInfo();
        return info == null || info.getUser_info() == null ? 0 : info.getUser_info().getTotal_remain_duration();
    }

    /**
     * The state may have changed on the server (a purchase, a web activity, a logout): asks it
     * again.
     */
    public static void clearVipSession() {
        new VipManager(null).refreshVipSilently();
    }

    /**
     * The state last answered in this session, or null.
     */
    public static UserVipInfo getCachedVipInfo() {
        return cachedVipInfo;
    }

    /**
     * Reads the stored state.
     */
    public static UserVipInfo fetchVipInfo() {
        return VelreRixPresenter.fetchVipInfo();
    }

    public static UserVipInfo getVipInfo() {
        return cachedVipInfo != null ? cachedVipInfo : fetchVipInfo();
    }

    public static boolean isUserVip() {
        UserVipInfo info = getVipInfo();
        return info != null && info.isUserVip();
    }

    /**
     * Keeps a state that came from the server.
     */
    public static void cacheVipInfo(UserVipInfo vipInfo) {
        cachedVipInfo = vipInfo;
        VipInfoStore.saveVipInfo(vipInfo);
    }

    /**
     * Opens the purchase page. After a purchase there the server is asked again.
     *
     * @param vipFromType  the page's banner type
     * @param pageFrom     where the page was opened from
     * @param vipFromTypeString the feature that asked for VIP
     * @param fromFeature  not read: the page takes no such option
     */
    public static void openBuyVelreRix(Context context, int vipFromType, String pageFrom, String vipFromTypeString, boolean fromFeature) {
        VelreRixActivity.startVelreRix(context, pageFrom, vipFromType, vipFromTypeString, new Runnable() {
            @Override
            public void run() {
                clearVipSession();
            }
        });
    }

    /**
     * Opens a VIP activity's web page; once it closes (a purchase there closes it) the server is
     * asked again.
     */
    public static void openVipWebPage(Context context, String title, String url, boolean isRequireTemplate, String viewAppearBuryPoint) {
        BrowserActivity.launchWithOptions(context, title, url, false, R.color.white, isRequireTemplate, viewAppearBuryPoint,
                new BrowserActivity.LifecycleListener() {
                    @Override
                    public void onResume2() {
                    }

                    @Override
                    public void onFinish() {
                        clearVipSession();
                    }
                });
    }

    /**
     * A share target marked VIP is open to a VIP; anyone else is sent to the purchase page.
     */
    public static boolean canShareItem(Context context, int shareTypeIndex) {
        if (isUserVip()) {
            return true;
        }
        openBuyVelreRix(context, 25, "share", ShareChannelNames.getChannelName(shareTypeIndex), true);
        return false;
    }
}
