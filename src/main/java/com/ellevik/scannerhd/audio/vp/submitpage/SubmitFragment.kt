/*
 * Renders the page that submits the current audio for conversion to text, and forwards user
 * actions to its presenter. Once a presenter is attached, initContent inflates the layout, binds
 * views and calls start. The presenter answers through showSubmitInfo, which colours the duration
 * text and shows either the submit button or the buy-time button. The language radio buttons are
 * kept exclusive by hand, and the selected one is what submit receives. A RefreshEvent makes the
 * presenter reload, and finishPage or back closes the host activity.
 */
package com.ellevik.scannerhd.audio.vp.submitpage

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.file.TextPaintUtil
import app.ui.setThrottledClickListener
import analytics.storage.Analytics
import app.state.RefreshEvent
import com.ellevik.scannerhd.audio.view.BuyDurationDialog
import com.ellevik.scannerhd.core.base.BaseFragment
import com.ellevik.scannerhd.scanner.R
import org.greenrobot.eventbus.Subscribe

/**
 * 提交页
 */
class SubmitFragment : BaseFragment<SubmitPagePresenter>(), SubmitPageView {
    /**
     * Set only through attachPresenter. While it is null, the start, submit and refresh calls are
     * skipped.
     */
    private var presenter: SubmitPagePresenter? = null
    private var nameView: AppCompatTextView? = null
    private var myDurationView: AppCompatTextView? = null
    private var deductDurationView: AppCompatTextView? = null
    private var enoughTipView: AppCompatTextView? = null
    private var submitView: View? = null
    private var vipBuyView: View? = null
    /**
     * Holds every language button with the Chinese one first. selectLanguage walks this list to
     * clear the previous choice.
     */
    private var radioButtons: List<RadioButton?>? = null
    /**
     * Starts as the rb_ch button and is replaced on each tap. submit passes it to the presenter,
     * which maps its id to a mode code.
     */
    private var selectedButton: RadioButton? = null

    override fun getPresenter() = presenter

    override fun attachPresenter(presenter: SubmitPagePresenter?) {
        this.presenter = presenter
    }

    override fun initContent(view: View?, savedInstanceState: Bundle?) {
        titleOverlay = true
        fitStatusBar = true
        addContentLayout(R.layout.layout_submit_fragment)
        initViews()
        // Runs after initViews, so the showSubmitInfo call that start leads to finds the views
        // already bound.
        presenter?.start()
    }

    private fun initViews() {
        setMidText(R.string.str_audio_to_text_normal)
        nameView = findChildView<AppCompatTextView>(R.id.tv_name)
        myDurationView = findChildView<AppCompatTextView>(R.id.tv_my_duration)
        deductDurationView = findChildView<AppCompatTextView>(R.id.tv_deduct_duration)
        enoughTipView = findChildView<AppCompatTextView>(R.id.tv_enough_tip)
        initRadioButtons()
        submitView = findChildView(R.id.ll_submit)
        // Submits with the button tapped last, or with rb_ch if none was tapped.
        submitView?.setThrottledClickListener {
            presenter?.submit(selectedButton)
        }
        vipBuyView = findChildView(R.id.ll_vip_buy)
        vipBuyView?.setThrottledClickListener {
            Analytics.trackEvent("scannerHD_psc_voicetotext_getTimeButton_click", null)
            showBuyDurationDialog()
        }
    }

    //初始化单选按钮
    private fun initRadioButtons() {
        // The default choice is only made bold here; whether it is also checked depends on the
        // layout.
        selectedButton = findChildView<RadioButton>(R.id.rb_ch).apply {
            TextPaintUtil.setBoldText(this)
        }
        val rbEn = findChildView<RadioButton>(R.id.rb_en)
        val rbDe = findChildView<RadioButton>(R.id.rb_de)
        val rbFr = findChildView<RadioButton>(R.id.rb_fr)
        val rbEs = findChildView<RadioButton>(R.id.rb_es)
        val rbVi = findChildView<RadioButton>(R.id.rb_vi)
        val rbJp = findChildView<RadioButton>(R.id.rb_jp)
        val rbKo = findChildView<RadioButton>(R.id.rb_ko)
        val rbAr = findChildView<RadioButton>(R.id.rb_ar)
        radioButtons = listOf(
            selectedButton, rbEn, rbDe, rbFr, rbEs,
            rbVi, rbJp, rbKo, rbAr
        )
        radioButtons?.forEach { rb ->
            rb?.setOnClickListener {
                // it is the clicked view, which selectLanguage casts back to RadioButton.
                selectLanguage(it)
            }
        }
    }

    //语言选中
    private fun selectLanguage(selectedRB: View) {
        // 清除所有的选中状态
        radioButtons?.forEach { rb ->
            rb?.isChecked = false
            TextPaintUtil.resetPaintStroke(rb)
        }
        var selectedRadioButton = selectedRB as RadioButton
        selectedRadioButton.isChecked = true // 选中当前的 RadioButton
        TextPaintUtil.setBoldText(selectedRadioButton) //设置加粗
        selectedButton = selectedRadioButton
    }

    @Subscribe
    fun onEventMainThread(refreshEvent: RefreshEvent) {
        // Re-reads the current audio and remaining time. If the audio is gone, the presenter
        // finishes the page instead of redrawing it.
        presenter?.refreshInfo()
    }

    /**
     * 显示音频及剩余时长的信息
     */
    override fun showSubmitInfo(
        name: String?,
        myDuration: String,
        deductDuration: String,
        submitEnable: Boolean
    ) {
        nameView?.text = name
        myDurationView?.text = myDuration
        deductDurationView?.text = deductDuration
        // It is assigned in both branches, so each call logs exactly one show event, and every
        // refresh logs again.
        val analyticsEvent: String
        if (submitEnable) {
            enoughTipView?.text = getString(R.string.str_audio_convert_time_enable)

            deductDurationView?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.color_3377ff,
                    null
                )
            )
            enoughTipView?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.color_3377ff,
                    null
                )
            )
            // INVISIBLE keeps the hidden button's space in the layout while the other one shows.
            vipBuyView?.visibility = View.INVISIBLE
            submitView?.visibility = View.VISIBLE
            analyticsEvent = "scannerHD_psc_voicetotext_submitButton_show"
        } else {
            enoughTipView?.text = getString(R.string.str_audio_convert_time_disable_new)

            deductDurationView?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.color_F53F3F,
                    null
                )
            )
            enoughTipView?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.color_F53F3F,
                    null
                )
            )

            submitView?.visibility = View.INVISIBLE
            vipBuyView?.visibility = View.VISIBLE
            analyticsEvent = "scannerHD_psc_voicetotext_getTimeButton_show"
        }
        Analytics.trackEvent(analyticsEvent, null)
    }

    /**
     * Closes the host activity directly and returns true to mark the press as handled.
     */
    override fun onBackPressed(): Boolean {
        activity?.finish()
        return true
    }

    /**
     * Finishes the page; the presenter calls it when there is no audio and after a submit.
     */
    override fun finishPage() {
        //处理完之后结束界面
        activity?.finish()
    }

    //购买时长弹窗
    private var durationDialog: BuyDurationDialog? = null
    private fun showBuyDurationDialog() {
        // A fragment already attached under this tag means a dialog is showing or pending, so a
        // second tap does nothing.
        if (childFragmentManager.findFragmentByTag("BuyDurationDialog") != null) {
            return
        }

        // Built once and reused, so the come-from value and listener are those set on first
        // creation.
        if (durationDialog == null) {
            durationDialog = BuyDurationDialog()
                .setComeFrom("voiceConvert")
                .setListener(object : BuyDurationDialog.BuyDialogListener {
                    override fun onClose() {
                        // Closing and cancelling both lead to the loading state.
                        showLoading()
                    }

                    override fun onCancel() {
                        showLoading()
                    }
                })
        }
        durationDialog?.show(childFragmentManager, "BuyDurationDialog")
    }

    /**
     * The presenter uses this for the network check and to launch the next page. It is null once
     * the fragment is detached.
     */
    override fun getHostActivity() = activity

    companion object {
        fun newInstance(): SubmitFragment {
            return SubmitFragment()
        }
    }
}
