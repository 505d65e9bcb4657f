/*
 * Bottom sheet dialog where the user picks one of two audio duration packages and sees a linked
 * agreement text. onCreate fills two package objects held in the companion object, and
 * onViewCreated binds them to the two product cards with the half-year card preselected. Each card
 * tap moves the selection and refreshes the price on the buy button. onStart restyles the window
 * as a dimmed, full-width sheet at the bottom, and onResume logs a page-show event. Callers
 * configure it through setListener and setComeFrom, which return the dialog for chaining.
 */
package com.ellevik.scannerhd.audio.view

import analytics.storage.Analytics
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity
import app.ui.setThrottledClickListener
import com.blankj.utilcode.util.ToastUtils
import com.ellevik.scannerhd.audio.repository.AudioRepository
import com.ellevik.scannerhd.core.request.entity.ProductListResultPayload
import com.ellevik.scannerhd.core.user.bean.ProductInfo
import com.ellevik.scannerhd.core.view.ClickableLinkSpan
import com.ellevik.scannerhd.scanner.R

class BuyDurationDialog : DialogFragment() {
    private var closeButton: ImageView? = null
    private var product1View: AudioProductView? = null
    private var product2View: AudioProductView? = null
    private var buyLayout: LinearLayout? = null
    private var priceButtonText: TextView? = null
    private var noticeText: TextView? = null
    private var agreeText: TextView? = null
    /**
     * The package the buy button refers to; once initViews has run, it is always one of the two
     * companion objects.
     */
    private var selectedProduct: ProductInfo? = null
    private var listener: BuyDialogListener? = null
    private var comeFrom: String? = null

    /**
     * Runs when the dialog is cancelled, for example by back or an outside tap. The close button
     * instead reports onClose and dismisses, which does not reach here.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the view exists, so the packages are ready by the time initViews binds them.
        initProducts()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?{
        return inflater.inflate(R.layout.layout_buy_duration_dialog, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Fires on every resume, so coming back from an opened agreement page logs the show event
        // again. A missing comeFrom is sent as an empty value.
        val map = HashMap<String, Any>()
        map["comefrom"] = comeFrom?:""
        Analytics.trackEvent("scannerHD_psc_voicetotext_voiceBuyPage_show", map)
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.apply {
            val params = attributes.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                dimAmount = 0.8f                 // 背景变暗
            }
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))           // 去掉背景
            attributes = params
            setWindowAnimations(R.style.ActionSheetDialogAnimation)          // 进入/退出动画
            // Drawing system bar backgrounds and clearing translucent navigation are needed for
            // the white navigationBarColor below to take effect.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

            navigationBarColor = ContextCompat.getColor(requireContext(), R.color.white)

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        val root = view
        closeButton = root?.findViewById(R.id.iv_close)
        product1View = root?.findViewById(R.id.product_1)
        product2View = root?.findViewById(R.id.product_2)
        buyLayout = root?.findViewById(R.id.ll_buy)
        priceButtonText = root?.findViewById(R.id.tv_price_btn)
        agreeText = root?.findViewById(R.id.tv_agree)
        closeButton?.setThrottledClickListener {
            listener?.onClose()
            dismiss()
        }
        buyLayout?.setThrottledClickListener {
            // Nothing happens without a selection. The event records halfyear for the half-year
            // object and onemonth for anything else. No purchase is started; a short toast from a
            // string resource is shown instead.
            selectedProduct?.let { product ->
                val type = if (product == halfYearProduct){
                    "halfyear"
                } else {
                    "onemonth"
                }
                val map = mapOf("type" to type)
                Analytics.trackEvent("scannerHD_psc_voicetotext_buybutton_click", map)
                ToastUtils.showShort(R.string.str_radio_vip_not_support)
            }
        }

        noticeText = root?.findViewById(R.id.tv_notice)
        val appName = getString(R.string.app_name)
        noticeText?.text = getString(R.string.str_audio_vip_detail_text, appName)
        // The initial state matches the first card: half-year is selected and its price is shown
        // before any tap.
        product1View?.setSelect(true)
        product2View?.setSelect(false)
        selectedProduct = halfYearProduct
        updatePrice()
        product1View?.setThrottledClickListener {
            product1View?.setSelect(true)
            product2View?.setSelect(false)
            selectedProduct = halfYearProduct
            updatePrice()
        }
        product2View?.setThrottledClickListener {
            product1View?.setSelect(false)
            product2View?.setSelect(true)
            selectedProduct = oneMonthProduct
            updatePrice()
        }
        setupAgreementText()
        bindProducts()
    }

    private fun bindProducts() {
        product1View?.bindProduct(halfYearProduct)
        product2View?.bindProduct(oneMonthProduct)
    }

    /**
     * A null selection clears the button text.
     */
    private fun updatePrice() {
        priceButtonText?.text = selectedProduct?.priceWithUnit
    }

    private fun setupAgreementText() {
        val privacyPolicyTitle = getString(R.string.setting_privacy)
        val paymentTitle = getString(R.string.str_member_protocol)
        val autoRenewalTitle = getString(com.ellevik.scannerhd.core.R.string.str_auto_renew_protocol)
        agreeText?.text = getString(R.string.str_read_and_agree_android, privacyPolicyTitle, paymentTitle,autoRenewalTitle)
        // The formatted sentence is copied into the builder so that spans can be attached where
        // each title appears.
        val title = agreeText?.text.toString().trim()
        val ssBuilder = SpannableStringBuilder()
        ssBuilder.append(title)

        // If the repository has no payload, the method stops here and the agreement stays as plain
        // text with no links.
        val payload = AudioRepository.getProductListPayload() ?: return
        val urlMap = buildProtocolMap(payload)
        // Only the first occurrence of each title is linked, and titles not found in the sentence
        // are skipped. For instance, a 7-character title found at index 12 gets spans over 12 to
        // 19.
        urlMap.keys.forEach { key ->
            val index = title.indexOf(key)
            if (index < 0) {
                return@forEach
            }
            handleClickSpan(ssBuilder, index, index + key.length, urlMap[key] ?: "")
        }

        with(agreeText) {
            // LinkMovementMethod is needed for clickable spans in a TextView to receive taps.
            this?.movementMethod = LinkMovementMethod.getInstance()
            this?.text = ssBuilder
        }
    }

    /**
     * Maps each agreement title, as shown to the user, to its URL from the payload. A key must
     * match the text in the sentence exactly for it to be linked.
     */
    private fun buildProtocolMap(payload: ProductListResultPayload): Map<String, String> {
        val components = HashMap<String, String>()
        val privacyPolicyTitle = getString(R.string.setting_privacy)
        components[privacyPolicyTitle] = payload.privacyPolicy
        val paymentTitle = getString(R.string.str_member_protocol)
        components[paymentTitle] = payload.payment
        val autoRenewalTitle = getString(R.string.str_auto_renew_protocol)
        components[autoRenewalTitle] = payload.autoRenewal
        return components
    }

    private fun handleClickSpan(
        ssBuilder: SpannableStringBuilder,
        start: Int,
        end: Int,
        url: String
    ) {
        val clickableSpan = ClickableLinkSpan(url, true) { openProtocol(it) }
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the link.
        ssBuilder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The color span is added only while the fragment is attached to a context; the link works
        // either way.
        context?.let {
            ssBuilder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(it, R.color.color_272727)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun openProtocol(url: String) {
        BrowserActivity.launch(
            activity,
            "",
            url
        )
    }

    /**
     * Writes into the shared companion objects, so every dialog instance sees and overwrites the
     * same values. The minute counts are passed as string arguments to the same format resource.
     */
    private fun initProducts() {
        halfYearProduct.product_id = "audio_half_year"
        halfYearProduct.product_name = context?.getString(R.string.str_audio_halfyear_package)
        halfYearProduct.current_price = 88f
        halfYearProduct.dest = context?.getString(R.string.str_audio_package_minute, "6000")
        halfYearProduct.isNew = true
        halfYearProduct.unit = "¥"

        oneMonthProduct.product_id = "audio_one_month"
        oneMonthProduct.product_name = context?.getString(R.string.str_audio_month_package)
        oneMonthProduct.current_price = 30f
        oneMonthProduct.dest = context?.getString(R.string.str_audio_package_minute, "500")
        oneMonthProduct.isNew = false
        oneMonthProduct.unit = "¥"
    }

    interface BuyDialogListener {
        fun onClose()
        fun onCancel()
    }

    /**
     * Returns this so the call can be chained with setComeFrom before the dialog is shown.
     */
    fun setListener(listener: BuyDialogListener): BuyDurationDialog {
        this.listener = listener
        return this
    }

    fun setComeFrom(comeFrom: String): BuyDurationDialog {
        this.comeFrom = comeFrom
        return this
    }

    companion object{
        /**
         * Shared across all dialog instances for the life of the process.
         */
        private val halfYearProduct = ProductInfo()
        private val oneMonthProduct = ProductInfo()
    }
}
