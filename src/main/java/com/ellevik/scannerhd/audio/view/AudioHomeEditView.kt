/*
 * Bottom edit bar offering rename and delete for an item, hidden until updateStatus is first
 * called. updateStatus enables or greys out the rename action and, when the bar is not yet
 * visible, slides it up from below. hide slides it back down and sets it gone at the end. Taps
 * forward to the ActionListener and record an analytics event.
 */
package com.ellevik.scannerhd.audio.view

import analytics.storage.Analytics
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.ellevik.scannerhd.scanner.R

class AudioHomeEditView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr){
    private var actionListener: ActionListener? = null

    private var renameLayout: View? = null
    private var renameText: AppCompatTextView? = null
    private var renameIcon: AppCompatImageView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.audio_home_edit, this, true)

        // Starts gone so the bar stays out of view until updateStatus shows it.
        visibility = View.GONE
        renameLayout = findViewById(R.id.ll_rename)
        renameText = findViewById(R.id.tv_rename)
        renameIcon = findViewById(R.id.iv_rename)

        renameLayout?.setOnClickListener {
            actionListener?.onRename()
            Analytics.trackEvent("scannerHD_psc_voicetotext_rename_click", null)
        }

        findViewById<View>(R.id.ll_delete)?.setOnClickListener {
            actionListener?.onDelete()
            Analytics.trackEvent("scannerHD_psc_voicetotext_delete_click", null)
        }
    }

    fun hide() {
        // Animates down by the view's own height, so the bar ends just below its laid-out position
        // before it becomes gone.
        val animator = ObjectAnimator.ofFloat(this, "translationY", height.toFloat())
        animator.duration = 300
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                visibility = View.GONE
            }
        })
        animator.start()
    }

    fun updateStatus(status: Int){
        // Only status 1 counts as ready, and any other value disables rename; delete stays
        // clickable either way.
        val isReady = status == 1
        renameLayout?.let {
            it.isEnabled = isReady
            it.isClickable = isReady
        }

        val res = if(isReady) R.drawable.ic_edit_audio_home else R.drawable.ic_edit_disable
        val drawable = ResourcesCompat.getDrawable(resources, res, null)
        renameIcon?.setImageDrawable(drawable)

        val textColorRes = if (!isReady) R.color.color_9EA4B4 else R.color.color_0a0b0d
        val textColor = if (!isReady) {
            resources.getColor(textColorRes)
        } else {
            ResourcesCompat.getColor(resources, textColorRes, null)
        }
        renameText?.setTextColor(textColor)
        // The same drawable resource is set both as the image and as the background.
        renameIcon?.background = ResourcesCompat.getDrawable(resources, res, null)

        // Returning here when the bar is already visible avoids restarting the slide-in on
        // repeated status updates, so only the rename styling is refreshed.
        if (visibility == View.VISIBLE) return
        visibility = View.VISIBLE
        // Places the bar one full height below its slot, so animating translationY to 0 slides it
        // up into view.
        translationY = height.toFloat()
        val animator = ObjectAnimator.ofFloat(this, "translationY", 0f)
        animator.duration = 300
        // A height of 0 means the view has not been measured yet. In that case the start waits for
        // the next pre-draw, re-reads the now-measured height and removes the listener so it runs
        // only once.
        if (height > 0) {
            animator.start()
        } else {
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    viewTreeObserver.removeOnPreDrawListener(this)
                    translationY = height.toFloat()
                    animator.start()
                    return true
                }
            })
        }
    }

    fun setActionListener(listener: ActionListener) {
        actionListener = listener
    }

    interface ActionListener {
        fun onRename()
        fun onDelete()
    }
}
