/*
 * Feeds a personal-info view with the stored user profile and a one-line validity message, first
 * from local data on start and again once a silent VIP refresh succeeds. refreshData reads the
 * profile from UserManager and pushes it only while a view is attached. showVipValidity picks
 * between an expiry-date message and a default tip. Both run in that order on start and in the
 * listener callback, so the view gets the profile before the message.
 */
package app.audio.mine

import app.audio.DurationFormatter
import com.ellevik.scannerhd.audio.http.entity.AudioProdListResult
import com.ellevik.scannerhd.audio.repository.AudioRepository
import com.ellevik.scannerhd.core.user.bean.PersonalInfo
import com.ellevik.scannerhd.core.user.bean.UserVipInfo
import com.ellevik.scannerhd.scanner.R
import com.ellevik.scannerhd.scanner.vp.setting.VipManager
import logging.Logger
import mvp.BasePresenter
import user.UserManager

class AudioMinePresenter(private val personalInfoView: PersonalInfoView) :
    BasePresenter<PersonalInfoView?>(personalInfoView), PersonalInfoPresenter {

    /**
     * Last profile read by refreshData; showVipValidity reads its own copy instead of this field.
     */
    private var personalInfo: PersonalInfo? = null

    override fun refreshData() {
        personalInfo = UserManager.getInstance().getPersonalInfo()
        if (isViewAttached) {
            view?.showPersonalInfo(personalInfo)
        }
    }

    fun showVipValidity() {
        // Without a host activity there is no context for string resources, so nothing is shown at
        // all.
        val context = view?.hostActivity ?: return

        val audioProdInfo: AudioProdListResult? =
            AudioRepository.getLatestExpiringAudio()
        Logger.debug(
            "AudioMinePresenter",
            "audioProdInfoCache: ${audioProdInfo?.productId}"
        )

        // Only users with remaining duration get the expiry date; everyone else gets the default tip.
        if (audioProdInfo != null) {
            val personalInfo = UserManager.getInstance().getPersonalInfo()
            // A missing profile or user_info counts as zero remaining duration, which falls
            // through to the default tip.
            val remain_duration = personalInfo?.user_info?.remain_duration ?: 0L

            if (remain_duration > 0) {
                val expiredIn = audioProdInfo.expiredIn ?: 0L
                val expireTimeText: String =
                    DurationFormatter.formatTime(expiredIn * 1000)
                val text =
                    context.getString(R.string.str_vip_valid_time_to, expireTimeText)
                view?.showMessage(text)
                return
            }
        }
        val text = context.getString(R.string.str_audio_user_header_tip_new)
        view?.showMessage(text)
    }

    override fun start() {
        super.start()
        refreshData()
        showVipValidity()
        // Asks the server again for the user's info, whose durations the tab shows once it has come.
        VipManager(object : VipManager.VipStateListener {
            override fun onVipLoaded(vipInfo: UserVipInfo?) {
                refreshData()
                showVipValidity()
            }

            // A failed refresh leaves the values shown by the first pass in place.
            override fun onVipLoadFailed() {
            }
        }).refreshVipSilently()
    }

    companion object
}
