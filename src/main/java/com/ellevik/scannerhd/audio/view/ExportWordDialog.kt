/*
 * Shows a bottom sheet where the user picks whether a Word export includes speaker and time
 * information, then reports that choice. initViews, run from onViewCreated, finds the views, seeds
 * the two switches from the speakerEnabled and timeEnabled fields and wires the handlers. Each
 * toggle writes back to its field, and the export tap reads both fields. onStart styles the window
 * once it exists, and onResume logs a show event. Register the listener with
 * setOnConfirmClickListener before showing, or export only dismisses and logs.
 */
package com.ellevik.scannerhd.audio.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Switch
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.ui.setThrottledClickListener
import analytics.storage.Analytics
import com.ellevik.scannerhd.scanner.R

class ExportWordDialog : DialogFragment() {

    private var speakerSwitch: Switch? = null
    private var timeSwitch: Switch? = null

    private var cancelText: AppCompatTextView? = null
    private var exportText: AppCompatTextView? = null

    private var closeIcon: ImageView? = null

    /**
     * Both flags start true, so the switches open checked; the flags live only in this instance
     * and are not written to any Bundle.
     */
    private var speakerEnabled = true
    private var timeEnabled = true

    private var confirmListener: OnConfirmClickListener? = null

    private fun initViews(view: View) {
        speakerSwitch = view.findViewById(R.id.switch_speaker)
        timeSwitch = view.findViewById(R.id.switch_time)

        // The checked state is set before the change listeners are attached below, so seeding the
        // switches does not run the handlers.
        speakerSwitch?.isChecked = speakerEnabled
        timeSwitch?.isChecked = timeEnabled

        cancelText = view.findViewById(R.id.tv_cancel)
        exportText = view.findViewById(R.id.tv_export)

        closeIcon = view.findViewById(R.id.iv_close)
        closeIcon?.let {
            it.setThrottledClickListener { v -> handleCloseClick(v) }
        }

        speakerSwitch?.setOnCheckedChangeListener { _, isChecked ->
            handleSpeakerCheckChanged(isChecked)
        }
        timeSwitch?.setOnCheckedChangeListener { _, isChecked ->
            handleTimeCheckChanged(isChecked)
        }

        cancelText?.let {
            it.setThrottledClickListener { v -> handleCancelClick(v) }
        }
        exportText?.let {
            it.setThrottledClickListener { v -> handleExportClick(v) }
        }
    }

    private fun handleCloseClick(view: View) {
        dismiss()
    }

    private fun handleSpeakerCheckChanged(isChecked: Boolean) {
        speakerEnabled = isChecked
    }
    private fun handleTimeCheckChanged(isChecked: Boolean) {
        timeEnabled = isChecked
    }

    private fun handleCancelClick(view: View) {
        dismiss()
    }

    private fun handleExportClick(view: View) {
        // dismiss() runs before the event is logged and the listener is called. The listener gets the
        // flags as they were at the moment of the tap.
        dismiss()
        // status records the speaker flag as a Boolean and type maps the time flag to a string;
        // for example, speaker off and time on gives status=false, type=timeOn.
        Analytics.trackEvent("scannerHD_psc_voicetotext_exportWordIcon_click", HashMap<String, Any>().apply {
            put("status", speakerEnabled)
            put("type", if (timeEnabled) "timeOn" else "timeOff")
        })
        confirmListener?.onConfirm(speakerEnabled, timeEnabled)
    }

    fun setOnConfirmClickListener(onConfirmClickListener: OnConfirmClickListener) {
        this.confirmListener = onConfirmClickListener
    }

    interface OnConfirmClickListener {
        fun onConfirm(speakerStatus: Boolean, timeStatus: Boolean)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // itself.
        return inflater.inflate(
            R.layout.layout_export_word,
            container, false
        )
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.let {
            val layoutParams = it.attributes
            layoutParams.gravity = Gravity.BOTTOM
            // -1 is MATCH_PARENT, so with BOTTOM gravity the sheet spans the screen width at the
            // bottom.
            layoutParams.width = -1
            layoutParams.dimAmount = 0.8f
            it.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
            // The attributes are written back so that the gravity, width and dim changes take
            // effect.
            it.attributes = layoutParams

            it.setWindowAnimations(R.style.ActionSheetDialogAnimation)

            // The navigation bar color set below only applies when the window draws system bar
            // backgrounds and navigation is not translucent, so both flags are needed.
            it.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            it.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            it.navigationBarColor = ContextCompat.getColor(requireContext(), R.color.white)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackEvent("scannerHD_psc_voicetotext_exportToWord_show", null)
    }
}
