/*
 * Renders one transcription segment from the TaskDetail.TaskResult passed to bind: the speaker
 * label, the speaker number on a colored circle, the start time and the text. Circle colors come
 * from a fixed palette indexed by speaker number. They are memoized in a map on the companion
 * object, so every instance gives the same speaker the same color for as long as the process
 * lives.
 */
package com.ellevik.scannerhd.audio.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import app.audio.TimeFormatter
import com.ellevik.scannerhd.audio.http.entity.TaskDetail
import com.ellevik.scannerhd.scanner.R

class SpeakContentView @JvmOverloads constructor(
    var mContext: Context,
    var attrs: AttributeSet? = null,
    var defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {

    companion object {
        /**
         * Shared by all instances and keyed by speaker number; entries are never removed.
         */
        private val colorCache = mutableMapOf<Int, Int>()
    }

    private var speakerNameView: AppCompatTextView? = null
    private var speakerNoView: AppCompatTextView? = null
    private var timeView: AppCompatTextView? = null
    private var contentView: AppCompatTextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_speak_content, this, true)

        speakerNameView = findViewById(R.id.tv_speaker_name)
        speakerNoView = findViewById(R.id.tv_speaker_no)
        timeView = findViewById(R.id.tv_time)
        contentView = findViewById(R.id.tv_content)
    }

    private fun createCircleDrawable(color: Int): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color) // 设置填充颜色
        }
    }

    private fun getSpeakerColor(speaker: Int): Int {
        return colorCache.getOrPut(speaker) {
            // 生成新颜色
            generateColor(speaker)
        }
    }

    private fun generateColor(speaker: Int): Int {
        // 按说话人编号循环取色，越界时随机取色
        val colors = listOf(
            resources.getColor(R.color.color_a85cff),
            resources.getColor(R.color.color_f15d92),
            resources.getColor(R.color.color_52aeff),
            resources.getColor(R.color.color_f79e3b),
            resources.getColor(R.color.color_60d394),
            resources.getColor(R.color.color_f86f68),
            resources.getColor(R.color.color_c1c7ff),
            resources.getColor(R.color.color_ffe066),
            resources.getColor(R.color.color_9b9b9b)
        )
        // Speaker 1 gives index 0, speaker 9 gives 8, and speaker 10 wraps back to 0. Speaker 0 or
        // a negative number gives a negative remainder, which fails the indices check and picks a
        // random color. That color is then cached, so it stays fixed for that speaker.
        val index = (speaker - 1) % colors.size
        return if (index in colors.indices) colors[index] else colors.random()
    }

    fun bind(result: TaskDetail.TaskResult?) {
        // A null result leaves every view showing whatever was bound before.
        if (null == result) return

        speakerNameView?.text = context.getString(R.string.str_audio_speaker, result.speaker?.toString())
        speakerNoView?.text = result.speaker?.toString()
        timeView?.text = TimeFormatter.formatDuration(result.begin?.toLong())
        contentView?.text = result.text

        // The circle is only redrawn when speaker is non-null; otherwise the previous background
        // stays.
        result.speaker?.let {
            speakerNoView?.let { w ->
                w.setBackgroundDrawable(createCircleDrawable(getSpeakerColor(it)))
            }
        }
    }
}
