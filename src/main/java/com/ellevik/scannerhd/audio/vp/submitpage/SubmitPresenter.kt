/*
 * Feeds the submit page with the current audio and the user's remaining time, and turns a submit
 * into a conversion task. refreshInfo reads the audio from AudioRepository and the balance from
 * UserManager and pushes both to the view. It finishes the page when there is no audio. submit
 * reuses that cached audio, so refreshInfo must have run first. Submission work runs in a
 * main-thread coroutine scope.
 */
package com.ellevik.scannerhd.audio.vp.submitpage

import android.widget.RadioButton
import analytics.storage.Analytics
import app.audio.TimeFormatter
import com.blankj.utilcode.util.ToastUtils
import com.ellevik.scannerhd.audio.audiotask.AudioTaskManager
import com.ellevik.scannerhd.audio.audiotask.SubmitTransformTask
import com.ellevik.scannerhd.audio.eb.EBRecordInfoUpdate
import com.ellevik.scannerhd.audio.repository.AudioRepository
import com.ellevik.scannerhd.audio.vp.transformpage.TransformActivity
import com.ellevik.scannerhd.scanner.R
import user.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.record.RecordInfo
import mvp.BasePresenter
import network.NetworkUtils2
import org.greenrobot.eventbus.EventBus

class SubmitPresenter(mView: SubmitPageView) : BasePresenter<SubmitPageView>(mView),
    SubmitPagePresenter {
    private var pageView: SubmitPageView? = mView
    private val scope = CoroutineScope(Dispatchers.Main)
    private var audioInfo: RecordInfo? = null
    override fun start() {
        super.start()
        refreshInfo()
    }

    /**
     * 刷新音频及剩余时长的信息
     */
    override fun refreshInfo() {
        audioInfo = AudioRepository.getCurrentAudio()
        // Without audio the page is finished and no result is pushed.
        if (audioInfo == null) {
            pageView?.finishPage()
            return
        }
        val info = UserManager.getInstance().getPersonalInfo()
        // A missing user or balance counts as zero, which disables submit unless the audio
        // duration is zero.
        val totalRemainDuration = info?.user_info?.total_remain_duration ?: 0L

        getView()?.showSubmitInfo(
            audioInfo?.name,
            TimeFormatter.formatDurationMillis(totalRemainDuration),
            "-" + TimeFormatter.formatDuration(audioInfo?.duration),
            totalRemainDuration / 1000 - (audioInfo?.duration ?: 0L) >= 0L
        )
    }

    fun getView(): SubmitPageView? {
        return pageView
    }

    override fun submit(selectedRadioButton: RadioButton?) {
        val modeCode = when (selectedRadioButton?.id) {
            R.id.rb_ch -> "2101" //中文
            R.id.rb_en -> "2102" //英语
            R.id.rb_de -> "5104" //德语
            R.id.rb_fr -> "5105" //法语
            R.id.rb_es -> "5102" //西班牙语
            R.id.rb_vi -> "5106" //越南语
            R.id.rb_jp -> "5108" //日本语
            R.id.rb_ko -> "5110" //韩语
            R.id.rb_ar -> "5107" //阿拉伯语
            else -> "2101"  //默认中文
        }
        // Logged before the audio check, so a click is counted even when nothing gets submitted.
        Analytics.trackEvent("scannerHD_psc_voicetotext_submitButton_click", null)
        val audio = audioInfo ?: return
        scope.launch {
            val activity = getView()?.getHostActivity()
            // With no network the user only sees a toast and the page stays open.
            if ("None" == NetworkUtils2.getNetworkType(activity)) {
                ToastUtils.showShort(R.string.str_no_network)
                return@launch
            }
            val task = SubmitTransformTask(audio, modeCode)
            AudioTaskManager.startTaskAsync(task)
            // The task is started first, then the update event carries the same audio to other
            // listeners.
            EventBus.getDefault().post(EBRecordInfoUpdate(audio))

            //打开转换页并关闭当前页面
            activity?.let { TransformActivity.launch(it, 55) }
            // The page finishes even when the host activity was null and no transform page was
            // opened.
            pageView?.finishPage()
        }
    }

    companion object

}
