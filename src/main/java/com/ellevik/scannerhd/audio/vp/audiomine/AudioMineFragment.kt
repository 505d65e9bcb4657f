/*
 * Shows the user's transcription account screen: nickname, avatar and three remaining-duration
 * figures, with entry points to the transcription list, the order list and a purchase dialog. The
 * fragment is a passive view. initContent builds the layout, looks up the views and then calls
 * presenter.start(). The presenter pushes results back through showPersonalInfo and showMessage. A
 * RefreshEvent on the event bus asks the presenter to reload through refreshData. Analytics events
 * are sent on each click, and a show event is sent whenever the screen becomes visible, through
 * either onResume or onHiddenChanged.
 */
package com.ellevik.scannerhd.audio.vp.audiomine

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.audio.TimeFormatter
import app.audio.mine.PersonalInfoPresenter
import app.audio.mine.PersonalInfoView
import app.file.ImageLoader
import app.state.RefreshEvent
import app.ui.setThrottledClickListener
import analytics.storage.Analytics
import com.ellevik.scannerhd.audio.eb.EBAudioProdListResultReady
import com.ellevik.scannerhd.audio.view.BuyDurationDialog
import com.ellevik.scannerhd.audio.vp.mytransform.MyTransformActivity
import com.ellevik.scannerhd.audio.vp.orderlist.OrderListActivity
import com.ellevik.scannerhd.core.base.BaseFragment
import com.ellevik.scannerhd.core.user.bean.PersonalInfo
import com.ellevik.scannerhd.scanner.R
import org.greenrobot.eventbus.Subscribe

class AudioMineFragment : BaseFragment<PersonalInfoPresenter>(), PersonalInfoView {
    /**
     * Set by attachPresenter; every presenter call uses a safe call, so those calls are skipped
     * until one is attached.
     */
    private var presenter: PersonalInfoPresenter? = null
    private var nicknameView: TextView? = null
    private var avatarView: ImageView? = null
    private var totalDurationView: TextView? = null
    private var buyTimeView: TextView? = null
    private var giftDurationView: TextView? = null
    private var buyButtonView: TextView? = null
    private var buyDurationDialog: BuyDurationDialog? = null
    private var noticeView: AppCompatTextView? = null
    private var vipTimeView: AppCompatTextView? = null
    private var transformView: View? = null

    override fun getPresenter(): PersonalInfoPresenter? = presenter

    override fun attachPresenter(newPresenter: PersonalInfoPresenter?) {
        presenter = newPresenter
    }

    override fun initContent(view: View, savedInstanceState: Bundle?) {
        backRegistrationDisabled = true
        titleOverlay = true
        fitStatusBar = true
        addContentLayout(R.layout.layout_fragment_audio_mine)
        // Views are looked up only after the content layout is added, and the presenter starts
        // last so any result it delivers finds the view fields already assigned.
        initViews()
        presenter?.start()
    }

    private fun initViews() {
        setLeftIcon(0)
        setRightTextRes(R.string.str_order_list)

        vipTimeView = findChildView(R.id.tv_vip_time)
        nicknameView = findChildView(R.id.tv_nickname)
        avatarView = findChildView(R.id.iv_avatar)
        totalDurationView = findChildView(R.id.tv_total_duration)
        buyTimeView = findChildView(R.id.tv_buy_time)
        giftDurationView = findChildView(R.id.tv_gift_duration)
        buyButtonView = findChildView(R.id.tv_buy)
        noticeView = findChildView(R.id.tv_notice)

        transformView = findChildView(R.id.rl_my_transform)
        transformView?.setThrottledClickListener {
            activity?.let {
                Analytics.trackEvent("scannerHD_psc_voicetotext_myTranscription_click", null)
                MyTransformActivity.start(it)
            }
        }

        val appName = getString(R.string.app_name)
        // The first format argument is passed as the literal string "200" and the second as the
        // app's display name.
        noticeView?.text = getString(R.string.str_audio_session, "200", appName)
    }

    override fun showMessage(message: String?) {
        vipTimeView?.text = message
    }

    override fun showPersonalInfo(item: PersonalInfo?) {
        // A null result returns early and leaves whatever the screen showed before unchanged.
        item ?: return
        // TextUtils.isEmpty treats a null nickname, or a null user_info, the same as an empty one,
        // so both get the placeholder string.
        if (TextUtils.isEmpty(item.user_info?.nickname)) {
            nicknameView?.text = getString(R.string.presonal_center_no_set)
        } else {
            nicknameView?.text = item.user_info?.nickname
        }
        // Width and height are read at call time; a view not laid out yet reports 0, and a null
        // view also yields 0 through the elvis defaults.
        ImageLoader.loadPlaceholder(
            avatarView, item.user_info?.avatar, avatarView?.width
                ?: 0, avatarView?.height ?: 0, ResourcesCompat.getDrawable(
                resources,
                R.drawable.icon_avatar_cloud_personal, null
            )
        )
        // The three duration fields update only when user_info is present; otherwise they keep
        // their previous text.
        item.user_info?.let {
            totalDurationView?.text = TimeFormatter.formatDurationMillis(it.total_remain_duration)
            buyTimeView?.text = TimeFormatter.formatDurationMillis(it.remain_duration)
            giftDurationView?.text = TimeFormatter.formatDurationMillis(it.trail_remain_duration)
        }
        // The listener is replaced on every showPersonalInfo call, so the buy button reacts only
        // after the first result has arrived.
        buyButtonView?.setThrottledClickListener {
            Analytics.trackEvent("scannerHD_psc_voicetotext_meBuyTime_click", null)
            showBuyDialog()
        }
    }

    override fun getHostActivity(): Activity? = activity

    override fun onRightClick() {
        super.onRightClick()
        //订单列表入口
        Analytics.trackEvent("scannerHD_psc_voicetotext_orderDetails_click", null)
        // activity is null once the fragment is detached, and then only the analytics event is
        // sent.
        activity?.let { OrderListActivity.start(it) }
    }

    /**
     * Empty override, so a left click does nothing; the left icon was cleared with setLeftIcon(0)
     * in initViews.
     */
    override fun onLeftClick() {
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs while the fragment is hidden, so the show event counts only when it
        // is visible; onHiddenChanged covers becoming visible without a resume.
        if (!isHidden) Analytics.trackEvent("scannerHD_psc_voicetotext_voiceMe_show", null)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) Analytics.trackEvent("scannerHD_psc_voicetotext_voiceMe_show", null)
    }

    @Subscribe
    fun onEventMainThread(event: EBAudioProdListResultReady) {

    }

    @Subscribe
    fun onEventMainThread(event: RefreshEvent) {
        presenter?.refreshData()
    }

    private fun showBuyDialog() {
        val tag = "BuyDurationDialog"
        // If a fragment with this tag is already attached to the child manager, a repeated tap
        // returns here instead of showing a second dialog.
        if (childFragmentManager.findFragmentByTag(tag) != null) {
            return
        }
        // The dialog is built once with its listener and reused on later taps.
        if (buyDurationDialog == null) {
            buyDurationDialog =
                BuyDurationDialog().setComeFrom("voiceMe")
                    .setListener(object :
                    BuyDurationDialog.BuyDialogListener {
                    override fun onClose() {
                        showLoading()
                    }

                    override fun onCancel() {
                        showLoading()
                    }

                })
        }
        buyDurationDialog?.show(childFragmentManager, tag)
    }
}
