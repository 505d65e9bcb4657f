/*
 * Shows the state of an audio-to-text conversion as one of four looks, chosen by an integer code.
 * init inflates the layout into this view and caches the progress bar, label and icon. setStatus
 * then switches their visibility, text and text color, and sets the background. Until setStatus is
 * first called, the layout's own defaults are shown.
 */
package com.ellevik.scannerhd.audio.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.ellevik.scannerhd.core.view.MidThicknessTextView
import com.ellevik.scannerhd.scanner.R

class RadioStatusButton @JvmOverloads constructor(
    var mContext: Context,
    var attrs: AttributeSet? = null,
    var defStyleAttr: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr) {

    private var rootView: View? = null
    private var progressBar: ProgressBar? = null
    private var statusText: MidThicknessTextView? = null
    private var transformIcon: AppCompatImageView? = null

    init {
        // Inflating with attachToRoot true returns the parent, so rootView is this button and a
        // background set on it covers the whole view.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_radio_status_button, this, true)
        progressBar = findViewById(R.id.pb_transform_loading)
        statusText = findViewById(R.id.tv_status)
        transformIcon = findViewById(R.id.iv_transform)
    }

    /**
     * Codes map as follows: 1 shows the icon with black text, 2 shows the progress bar with
     * color_9EA4B4 text, 3 hides both with color_9EA4B4 text, and 4 hides both with color_F53F3F
     * text. Any other value leaves the view unchanged.
     */
    fun setStatus(status: Int) {
        when (status) {
            1 -> {
                progressBar?.visibility = View.GONE
                transformIcon?.visibility = View.VISIBLE
                statusText?.text = mContext.getString(R.string.str_audio_to_text_normal)
                statusText?.setTextColor(ResourcesCompat.getColor(resources, R.color.black, null))
                rootView?.background = ResourcesCompat.getDrawable(resources, R.drawable.color_f4f5f7_corner_26, null)
            }

            // Code 2 is the only state that shows the progress bar.
            2 -> {
                progressBar?.visibility = View.VISIBLE
                transformIcon?.visibility = View.GONE
                statusText?.text = mContext.getString(R.string.str_audio_to_text_ing)
                statusText?.setTextColor(ResourcesCompat.getColor(resources, R.color.color_9EA4B4, null))
                rootView?.background = ResourcesCompat.getDrawable(resources, R.drawable.color_f4f5f7_corner_26, null)
            }

            3 -> {
                progressBar?.visibility = View.GONE
                transformIcon?.visibility = View.GONE
                statusText?.text = mContext.getString(R.string.str_audio_to_text_success)
                statusText?.setTextColor(ResourcesCompat.getColor(resources, R.color.color_9EA4B4, null))
                rootView?.background = ResourcesCompat.getDrawable(resources, R.drawable.color_f4f5f7_corner_26, null)
            }

            // Code 4 is the only state that uses the color_f53f3f_corner_26 background; codes 1 to
            // 3 share color_f4f5f7_corner_26.
            4 -> {
                progressBar?.visibility = View.GONE
                transformIcon?.visibility = View.GONE
                statusText?.text = mContext.getString(R.string.str_audio_to_text_fail)
                statusText?.setTextColor(ResourcesCompat.getColor(resources, R.color.color_F53F3F, null))
                rootView?.background = ResourcesCompat.getDrawable(resources, R.drawable.color_f53f3f_corner_26, null)
            }
        }
    }
}
