/*
 * Shows one audio record's details, playback controls and transcription results, and forwards user
 * actions to a TransformPagePresenter: submit, play or pause, seek, export and share. The
 * presenter reaches the fragment through attachPresenter. initContent then inflates the layout,
 * wires the listeners and starts the presenter, and each onResume asks it to check completion. The
 * presenter pushes state back through the TransformPageView callbacks. showFile derives one status
 * from the record and uses it to drive both the content area and the export controls, while
 * showProgress, showPlaying and showPaused update playback. EventBus events on the main thread
 * make the presenter refresh the record. Dialogs are cached in fields and guarded by fragment
 * tags, so at most one of each is added at a time.
 */
package com.ellevik.scannerhd.audio.vp.transformpage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.audio.TimeFormatter
import app.file.DateUtil
import app.ui.setThrottledClickListener
import analytics.storage.Analytics
import com.blankj.utilcode.util.ToastUtils
import com.ellevik.scannerhd.audio.eb.EBAudioTransformResultReady
import com.ellevik.scannerhd.audio.eb.EBRecordInfoUpdate
import com.ellevik.scannerhd.audio.http.entity.TaskDetail
import com.ellevik.scannerhd.audio.repository.AudioRepository
import com.ellevik.scannerhd.audio.view.ExportWordDialog
import com.ellevik.scannerhd.audio.view.SelectExportFormatDialog
import com.ellevik.scannerhd.audio.view.SpeakContentView
import com.ellevik.scannerhd.audio.view.TransformRightNowDialog
import com.ellevik.scannerhd.core.base.BaseFragment
import com.ellevik.scannerhd.scanner.R
import app.record.RecordInfo
import logging.Logger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TransformFragment : BaseFragment<TransformPagePresenter>(), TransformPageView {
    companion object {
        fun create(): TransformFragment {
            return TransformFragment()
        }
    }

    /**
     * Makes the "transcribing_show" analytics event fire at most once per fragment instance,
     * however often showFile reports an in-progress record.
     */
    private var transcribingShown = false

    /**
     * Set either by markTranscriptCompleted or by the first EBAudioTransformResultReady; once
     * true, the completion analytics event is no longer sent.
     */
    private var transcriptCompleted = false

    /**
     * The three dialogs are created lazily on first use and then reused, so their listeners are
     * attached only once.
     */
    private var selectExportFormatDialog: SelectExportFormatDialog? = null
    private var transformRightNowDialog: TransformRightNowDialog? = null
    private var exportWordDialog: ExportWordDialog? = null

    private var presenter: TransformPagePresenter? = null

    private var recordNameView: AppCompatTextView? = null
    private var durationView: AppCompatTextView? = null
    private var createTimeView: AppCompatTextView? = null

    // 转写功能
    private var submitLayout: View? = null
    private var submittingLayout: View? = null

    // 音频播放相关
    private var currentPlayTimeView: AppCompatTextView? = null
    private var totalTimeView: AppCompatTextView? = null
    private var playButton: AppCompatImageView? = null
    private var seekBar: AppCompatSeekBar? = null

    private var submitContainer: View? = null
    private var scrollView: View? = null
    private var textListLayout: LinearLayout? = null

    // 右侧文本/按钮
    private var exportTextView: TextView? = null

    // 是否可以导出结果
    private var hasExportableResult: Boolean = false

    // 转写成功但没结果
    private var resultEmptyLayout: View? = null

    private var exportWordLayout: View? = null

    /**
     * The layout must be added before initViews, because every view lookup there searches the
     * inflated content.
     */
    override fun initContent(view: View?, savedInstanceState: Bundle?) {
        addContentLayout(R.layout.layout_transform)

        initViews()

        // The presenter is null until attachPresenter runs. If it is not set by this point, start is
        // silently skipped.
        presenter?.start()
    }

    /**
     * All view fields are nullable and every later use is a safe call, so a view absent from the
     * layout is skipped rather than failing.
     */
    private fun initViews() {
        exportTextView = findChildView<TextView>(R.id.rightTextView)

        setRightTextRes(R.string.ocr_edit_export)
        exportWordLayout = findChildView(R.id.ll_export_word)
        recordNameView = findChildView<AppCompatTextView>(R.id.tv_record_name)
        durationView = findChildView<AppCompatTextView>(R.id.tv_duration)
        createTimeView = findChildView<AppCompatTextView>(R.id.tv_create_time)
        submitLayout = findChildView(R.id.ll_submit)
        submittingLayout = findChildView(R.id.ll_submit_transforming)

        currentPlayTimeView = findChildView<AppCompatTextView>(R.id.tv_current_play_time)
        seekBar = findChildView<AppCompatSeekBar>(R.id.seekbar)
        totalTimeView = findChildView<AppCompatTextView>(R.id.tv_total_time)
        playButton = findChildView<AppCompatImageView>(R.id.iv_play)
        textListLayout = findChildView<LinearLayout>(R.id.ll_text_list)
        submitContainer = findChildView(R.id.fl_submit)
        scrollView = findChildView(R.id.scroll_view)
        resultEmptyLayout = findChildView(R.id.ll_result_empty)

        // 转写
        submitLayout?.apply {
            setThrottledClickListener {
                Analytics.trackEvent("scannerHD_psc_voicetotext_submitTranscription_click", null)

                presenter?.startTransform()
            }
        }

        // While a transcription is running, this layout replaces the submit button, so tapping it
        // only shows a toast and never submits a second time.
        submittingLayout?.apply {
            setThrottledClickListener {
                ToastUtils.showShort(R.string.str_audio_to_text_ing)
            }
        }

        // 控制播放/暂停
        playButton?.apply {
            setThrottledClickListener {
                Analytics.trackEvent("scannerHD_psc_voicetotext_playPauseButton_click", null)

                presenter?.togglePlayback()
            }
        }

        // 导出 word
        exportWordLayout?.apply {
            setThrottledClickListener {
                Analytics.trackEvent("scannerHD_psc_voicetotext_exportwordbuton_click", null)

                // hasExportableResult is set only by updateExportButton, so before the first
                // showFile it is false and the tap offers to start a transcription instead.
                if (hasExportableResult) {
                    showExportWordDialog()
                } else {
                    showTransformRightNowDialog()
                }
            }
        }

        // 调整播放进度
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            // Touching the bar pauses playback, and only the release position is sent;
            // onProgressChanged does nothing, so dragging does not seek continuously.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                presenter?.pausePlayback()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Progress is on the 0..max scale that showFile sets from
                // TimeFormatter.getScaleFactor(); a null bar sends 0.
                presenter?.seekTo(seekBar?.progress ?: 0)
            }
        })
    }

    /**
     * Derives exportability and visibility from the status. Status 3 with a non-empty list makes
     * the result exportable and shows both export controls. Statuses 1 and 4 also show them, but
     * hasExportableResult stays false, so the word export offers a transcription first. Status 2,
     * null, or 3 with an empty list hides both controls.
     */
    private fun updateExportButton(status: Int?, taskResult: List<TaskDetail.TaskResult>?) {
        val exportIdle = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_export_audio_disable, null
        )
        val exportNormal = ResourcesCompat.getDrawable(
            resources, R.drawable.ic_export_audio_enable, null
        )

        hasExportableResult = status == 3 && !taskResult.isNullOrEmpty()
        val isTranscribeNormal = hasExportableResult || status == 1 || status == 4

        // setCompoundDrawables uses the drawable's bounds as given, so the bounds are set to the
        // intrinsic size first or the icon would not be drawn.
        exportNormal?.setBounds(
            0, 0,
            exportNormal.intrinsicWidth,
            exportNormal.intrinsicHeight
        )

        exportTextView?.setCompoundDrawables(exportNormal, null, null, null)

        // 更新drawable和text之间的间距
        val compoundPadding = resources.getDimensionPixelSize(R.dimen.dimen_12_dip)
        exportTextView?.compoundDrawablePadding = compoundPadding

        // 直接在这里更新文本颜色和背景
        exportTextView?.setTextColor(
            ResourcesCompat.getColor(resources, R.color.color_0a0b0d, null)
        )

        exportTextView?.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.color_f5f6f7_corner_12,
            null
        )

        // 更新内边距
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.dimen_27_dip)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.dimen_12_dip)

        // The header's right area and the export-word row share one visibility rule, so both are
        // shown or hidden together.
        rightLayout.visibility = if (isTranscribeNormal) {
            View.VISIBLE
        } else {
            View.GONE
        }

        exportWordLayout?.visibility = if (isTranscribeNormal) {
            View.VISIBLE
        } else {
            View.GONE
        }

        exportTextView?.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
    }

    // 切换transforming 区域展示
    private fun updateViewState(status: Int?, taskResult: List<TaskDetail.TaskResult>?) {
        // Status 2 shows the "transcribing" layout inside the submit container. Status 3 hides the
        // container and shows either the result list or the empty-result layout. Any other value,
        // including null, 1 and 4, shows the submit button.
        when (status) {
            2 -> {
                submittingLayout?.visibility = View.VISIBLE
                submitLayout?.visibility = View.GONE

                submitContainer?.visibility = View.VISIBLE
                scrollView?.visibility = View.GONE
                resultEmptyLayout?.visibility = View.GONE
            }
            3 -> {
                submitContainer?.visibility = View.GONE

                if (taskResult.isNullOrEmpty()) {
                    resultEmptyLayout?.visibility = View.VISIBLE
                    scrollView?.visibility = View.GONE
                } else {
                    resultEmptyLayout?.visibility = View.GONE
                    scrollView?.visibility = View.VISIBLE
                }
            }
            else -> {
                submitContainer?.visibility = View.VISIBLE
                scrollView?.visibility = View.GONE
                resultEmptyLayout?.visibility = View.GONE

                submitLayout?.visibility = View.VISIBLE
                submittingLayout?.visibility = View.GONE
            }
        }

        // The list is rebuilt from scratch whenever taskResult is non-null, even when the scroll
        // view is hidden. A null list leaves the previously added views in place.
        taskResult?.let {
            textListLayout?.removeAllViews()

            it.forEachIndexed { index, result ->
                val resultView = createResultView(result)
                resultView?.apply {
                    if (index != 0) {
                        // Items after the first get a 42dip top gap. Index counts null entries
                        // too: if the first entry is null, the item at index 1 is shown first but
                        // still gets the gap.
                        setPadding(0, resources.getDimensionPixelSize(R.dimen.dimen_42_dip), 0, 0)
                    }
                }
                resultView?.let { textListLayout?.addView(it) }
            }
        }
    }

    private fun showExportWordDialog() {
        // The tag check stops a second copy being added when the button is tapped again before the
        // first dialog is dismissed.
        if (childFragmentManager.findFragmentByTag("mExportWordDialog") != null) {
            return
        }

        if (exportWordDialog == null) {
            exportWordDialog = ExportWordDialog().apply {
                setOnConfirmClickListener(object : ExportWordDialog.OnConfirmClickListener {
                    override fun onConfirm(speakerStatus: Boolean, timeStatus: Boolean) {
                        // Passes the dialog's two switches unchanged to the presenter's word
                        // export.
                        presenter?.exportWord(speakerStatus, timeStatus)
                    }
                })
            }
        }
        exportWordDialog?.show(childFragmentManager, "mExportWordDialog")
    }

    // 显示转写格式选择弹窗
    private fun showSelectExportFormatDialog() {
        val tag = "mSelectExportFormatDialog"
        if (childFragmentManager.findFragmentByTag(tag) != null) {
            // 已经展示了,不用继续了
            Logger.debug("TransformFragment", "showSelectExportFormatDialog: existingDialog")
            return
        }
        Logger.debug("TransformFragment", "showSelectExportFormatDialog: notExistingDialog, show now")
        // The word item reads hasExportableResult at click time, not when the dialog is created,
        // so a reused dialog follows the latest status.
        if (selectExportFormatDialog == null) {
            selectExportFormatDialog = SelectExportFormatDialog().apply {
                setOnItemClickCallback(object : SelectExportFormatDialog.OnItemClickCallback {
                    override fun onVideoClick() {
                        // The first option shares the audio itself through the presenter rather
                        // than the transcript.
                        presenter?.shareAudio()
                    }

                    override fun onWordClick() {
                        if (!hasExportableResult) {
                            showTransformRightNowDialog()
                            return
                        }

                        showExportWordDialog()
                    }
                })
            }
        }
        selectExportFormatDialog?.show(childFragmentManager, tag)
    }

    private fun showTransformRightNowDialog() {
        val tag = "TransformRightNowDialog"
        if (childFragmentManager.findFragmentByTag(tag) != null) {
            // 已经展示了，不用继续了
            Logger.debug("TransformFragment", "showSelectExportFormatDialog: existingDialog")
            return
        }
        Logger.debug("TransformFragment", "showSelectExportFormatDialog: notExistingDialog, show now")
        // Confirming here calls the same presenter.startTransform as the submit button.
        if (transformRightNowDialog == null) {
            transformRightNowDialog = TransformRightNowDialog().apply {
                setOnTransformClickListener(object : TransformRightNowDialog.OnTransformClickListener {
                    override fun onTransformClick() {
                        // 触发转写
                        presenter?.startTransform()
                    }
                })
            }
        }
        transformRightNowDialog?.show(childFragmentManager, tag)
    }

    // 点击右上角图标，导出资源
    override fun onRightClick() {
        Analytics.trackEvent("scannerHD_psc_voicetotext_exportButton_click", null)

        // The header's right button opens the format chooser, which can in turn open the word
        // export or the transcription prompt.
        showSelectExportFormatDialog()
    }

    /**
     * 这里调整返回键的模式
     */
    override fun onBackPressed(): Boolean {
        // 结束当前activity
        finishPage()
        return true
    }

    /**
     * A null uri is ignored, and so is the call if the fragment has no context. Otherwise the
     * chooser opens with an empty title.
     */
    override fun shareUri(uri: Uri?) {
        if (null == uri) {
            return
        }
        context?.let {
            shareFile(it, "", uri)
        }
    }

    /**
     * This must run before initContent, or presenter.start() is skipped there.
     */
    override fun attachPresenter(presenter: TransformPagePresenter?) {
        this.presenter = presenter
    }

    override fun getPresenter(): TransformPagePresenter? {
        return presenter
    }

    /**
     * Puts the playback UI back at its start: play icon, "00:00" and progress 0.
     */
    override fun resetPlayback() {
        playButton?.setImageResource(R.drawable.ic_play_audio)
        currentPlayTimeView?.text = "00:00"
        seekBar?.progress = 0
    }

    override fun markTranscriptCompleted() {
        // This only sets the flag, so a later EBAudioTransformResultReady still refreshes the
        // record but sends no completion event.
        transcriptCompleted = true
    }

    override fun showFile(recordInfo: RecordInfo?) {
        // A null record shows a null name, and a duration and creation time formatted from 0.
        recordNameView?.text = recordInfo?.name
        durationView?.text = TimeFormatter.formatDuration(recordInfo?.duration ?: 0L)
        createTimeView?.text = DateUtil.formatTimestamp("yyyy-MM-dd HH:mm:ss", recordInfo?.createTime ?: 0L)
        totalTimeView?.text = TimeFormatter.formatDuration(recordInfo?.duration ?: 0L)
        // The bar's max is the shared scale, so values from showProgress and values sent to seekTo
        // mean the same position.
        seekBar?.max = TimeFormatter.getScaleFactor()
        seekBar?.progress = 0

        if (AudioRepository.isAudioInProgress(recordInfo) && !transcribingShown) {
            transcribingShown = true
            Analytics.trackEvent("scannerHD_psc_voicetotext_transcribing_show", null)
        }

        // 状态驱动界面：优先根据转写状态决定显示 transforming / completed，再根据 taskResult 决定显示提示或内容
        val isTranscribing = AudioRepository.isAudioInProgress(recordInfo)
        Logger.debug("TransformFragment", "is transforming: $isTranscribing")

        // An in-progress record overrides its own status with 2. For example, a record whose
        // status is 3 but is still in progress shows the "transcribing" layout and hides the
        // export controls. Both updates get the same status, so the content and the export
        // controls agree.
        val status = if (isTranscribing) 2 else recordInfo?.status
        updateViewState(status, recordInfo?.taskResult)
        updateExportButton(status, recordInfo?.taskResult)
    }

    /**
     * Returns null for a null result or when the fragment is not attached to an activity, and
     * updateViewState skips null views. The inner return exits createResultView with the bound
     * SpeakContentView.
     */
    private fun createResultView(result: TaskDetail.TaskResult?): View? {
        if (result == null) {
            return null
        }
        return activity?.let { activity ->
            return SpeakContentView(activity).also { resultView ->
                resultView.bind(result)
            }
        }
    }

    override fun getHostActivity(): Activity? {
        return activity
    }

    /**
     * progress is expected on the scale set in showFile; currentPlayTime is shown as already
     * formatted.
     */
    override fun showProgress(currentPlayTime: String, progress: Int) {
        currentPlayTimeView?.text = currentPlayTime
        seekBar?.progress = progress
    }

    override fun showPaused() {
        playButton?.setImageResource(R.drawable.ic_play_audio)
    }

    override fun showPlaying() {
        playButton?.setImageResource(R.drawable.ic_pause_audio)
    }

    // 分享文件
    fun shareFile(context: Context, title: String, uri: Uri?) {
        // 创建 Intent 对象
        val shareIntent = Intent()

        // ACTION_SEND with EXTRA_STREAM and the generic "application/octet-stream" type lets any
        // app that accepts a file stream appear in the chooser. FLAG_GRANT_READ_URI_PERMISSION
        // lets the chosen app read a content uri it would otherwise be denied.
        shareIntent.action = Intent.ACTION_SEND

        // 设置要分享的文件 URI
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)

        // 设置数据类型
        shareIntent.type = "application/octet-stream"

        // 授予临时权限
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // 启动分享
        context.startActivity(Intent.createChooser(shareIntent, title))
    }

    /**
     * 导出成功，设置分享的页面
     * @param shareTitle 跳转分享title
     * @param transformUri 需要分享的文件uri
     */
    override fun showOutput(shareTitle: String, transformUri: Uri) {
        showLoading()

        // The share starts only while the fragment still has a context; a detached fragment drops
        // it.
        context?.let { context ->
            shareFile(context, shareTitle, transformUri)
        }
    }

    override fun showExportFailed() {
        showLoading()
        ToastUtils.showShort(R.string.network_err)
    }

    override fun finishPage() {
        // Does nothing when the fragment is no longer attached, since activity is then null.
        activity?.finish()
    }

    /**
     * 触发转写成功
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EBAudioTransformResultReady) {
        Logger.debug("TransformFragment", "onEventMainThread:EBAudioTransformResultReady")
        // The presenter reloads from the event's record, which is expected to come back through
        // showFile and update the layouts.
        presenter?.refreshRecord(event.recordInfo)

        // Tracks completion once at most. markTranscriptCompleted sets this flag too, so then no
        // completion event is sent.
        if (transcriptCompleted == false) {
            transcriptCompleted = true
            Analytics.trackEvent("scannerHD_psc_voicetotext_transcripCompleted_show", null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EBRecordInfoUpdate) {
        Logger.debug("TransformFragment", "onEventMainThread:EBAudioStatusChange")
        // Any record update takes the same refresh path as a finished transcription, but without
        // the analytics step.
        presenter?.refreshRecord(event.recordInfo)
    }

    /**
     * This runs on every resume, including the first one after initContent, so checkCompleted is
     * called repeatedly over the fragment's life.
     */
    override fun onResume() {
        super.onResume()
        presenter?.checkCompleted()
    }
}
