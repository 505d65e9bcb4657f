/*
 * Shows a bottom sheet with two export options and a close icon, and forwards the chosen option to
 * a callback. initViews, run from onViewCreated, looks the views up through the fragment's view
 * and wires the click handlers. Each option logs its own event, calls the callback and then
 * dismisses. onStart positions and styles the window, and onResume logs a show event.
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.ui.setThrottledClickListener
import analytics.storage.Analytics
import com.ellevik.scannerhd.scanner.R

class SelectExportFormatDialog : DialogFragment() {

    private var wordOption: View? = null
    private var audioOption: View? = null

    private var closeIcon: ImageView? = null

    private var itemClickCallback: OnItemClickCallback? = null

    private fun initViews() {
        // The fragment's view is already set when onViewCreated runs, so these lookups see the
        // inflated layout.
        wordOption = view?.findViewById(R.id.rl_word)
        audioOption = view?.findViewById(R.id.rl_audio)

        closeIcon = view?.findViewById(R.id.iv_close)
        wordOption?.let {
            it.setThrottledClickListener { v -> handleWordClick(v) }
        }
        audioOption?.let {
            // The rl_audio option is routed to handleVideoClick and so to onVideoClick.
            it.setThrottledClickListener { v -> handleVideoClick(v) }
        }
        closeIcon?.let {
            it.setThrottledClickListener { v -> handleCloseClick(v) }
        }
    }

    private fun handleWordClick(view: View) {
        Analytics.trackEvent("scannerHD_psc_voicetotext_exportWord_click", null)
        // The callback runs before dismiss() here, unlike ExportWordDialog, which calls dismiss() first.
        itemClickCallback?.onWordClick()
        dismiss()
    }

    private fun handleVideoClick(view: View) {
        Analytics.trackEvent("scannerHD_psc_voicetotext_exportVideo_click", null)
        itemClickCallback?.onVideoClick()
        dismiss()
    }

    private fun handleCloseClick(view: View) {
        dismiss()
    }

    interface OnItemClickCallback {
        fun onWordClick()
        fun onVideoClick()
    }

    /**
     * Without a callback the options only log and call dismiss(). The field is lost if the fragment is
     * recreated.
     */
    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.itemClickCallback = onItemClickCallback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated with attachToRoot false, because the dialog attaches the returned
        // view itself.
        return LayoutInflater.from(context).inflate(
            R.layout.scanner_layout_select_export_format,
            container, false
        )
    }

    override fun onStart() {
        super.onStart()

        dialog?.window?.let {
            val layoutParams = it.attributes
            layoutParams.gravity = Gravity.BOTTOM
            // -1 is MATCH_PARENT, so the sheet spans the full width and sits at the bottom under a
            // dim of 0.8.
            layoutParams.width = -1
            layoutParams.dimAmount = 0.8f
            it.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
            it.attributes = layoutParams

            it.setWindowAnimations(R.style.ActionSheetDialogAnimation)

            // Drawing system bar backgrounds and clearing translucent navigation are both needed
            // for the white navigationBarColor below to show.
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
        // This runs on every resume, so returning to the dialog from the background logs the show
        // event again.
        Analytics.trackEvent("scannerHD_psc_voicetotext_exportFormat_show", null)
    }
}
