/*
 * Shows a prompt with a close icon and a button that starts transcription right away. initViews,
 * run from onViewCreated, wires both. The button dismisses, logs a click event and then calls the
 * listener registered through setOnTransformClickListener. Unlike the bottom-sheet dialogs,
 * onStart sets no gravity, width or animation, so the window keeps its default placement and only
 * gets the dim, the transparent background and the white navigation bar.
 */
package com.ellevik.scannerhd.audio.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.ui.setThrottledClickListener
import analytics.storage.Analytics
import com.ellevik.scannerhd.scanner.R

class TransformRightNowDialog : DialogFragment() {

    private var closeIcon: ImageView? = null
    private var transformButton: View? = null

    /**
     * The listener is held only in this field, so a fragment recreated by the system has no
     * listener until one is set again.
     */
    private var transformListener: OnTransformClickListener? = null

    private fun initViews() {
        closeIcon = view?.findViewById(R.id.iv_close)
        closeIcon?.let {
            it.setThrottledClickListener { v -> handleCloseClick(v) }
        }
        transformButton = view?.findViewById(R.id.btn_transform_now)
        transformButton?.let {
            it.setThrottledClickListener { v -> handleTransformClick(v) }
        }
    }

    private fun handleCloseClick(view: View) {
        dismiss()
    }

    private fun handleTransformClick(view: View) {
        // dismiss() runs before the event is logged and the listener is called.
        dismiss()
        Analytics.trackEvent("scannerHD_psc_voicetotext_transcribeNow_click", null)
        // With no listener set, the tap only dismisses and logs.
        transformListener?.onTransformClick()
    }

    interface OnTransformClickListener {
        fun onTransformClick()
    }

    fun setOnTransformClickListener(onItemClickCallback: OnTransformClickListener) {
        this.transformListener = onItemClickCallback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context).inflate(
            R.layout.layout_transform_rightnow_dialog,
            container, false
        )
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.let {
            val layoutParams = it.attributes
            layoutParams.dimAmount = 0.8f
            it.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
            // Writing the attributes back applies the 0.8 dim amount.
            it.attributes = layoutParams

            // Both flag changes are needed for navigationBarColor to take effect.
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            it.navigationBarColor = ContextCompat.getColor(requireContext(), R.color.white)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not only on the first show.
        Analytics.trackEvent("scannerHD_psc_voicetotext_transcribePopup_show", null)
    }
}
