/*
 * Runs the audio home screen: the recording list, the remaining-duration area with its login and
 * purchase entries, and a multi-select edit menu for deleting or renaming recordings. The
 * presenter arrives through attachPresenter and is started at the end of initContent. It then
 * drives the screen back through the AudioHomeView callbacks, such as showAudioList,
 * showLoginState and showAudioDuration. Adapter selection changes toggle the edit menu and the
 * host's bottom navigation. EventBus events for login, import, record update, deletion and refresh
 * patch the adapter or reload data, and the media picker result hands a single picked URI to the
 * presenter.
 */
package com.ellevik.scannerhd.audio.vp.audiohome

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.storage.Analytics
import androidx.activity.result.contract.ActivityResultContracts
import com.ellevik.scannerhd.BaseActivity
import com.ellevik.scannerhd.audio.eb.EBImportOneSuccess
import com.ellevik.scannerhd.audio.eb.EBRecordInfoUpdate
import com.ellevik.scannerhd.audio.eb.EBTaskDeleted
import com.ellevik.scannerhd.audio.repository.AudioRepository
import com.ellevik.scannerhd.audio.view.AudioHomeEditView
import com.ellevik.scannerhd.audio.view.BuyDurationDialog
import com.ellevik.scannerhd.audio.view.LoginDialogAudio
import com.ellevik.scannerhd.audio.vp.audiomain.AudioMainActivity
import com.ellevik.scannerhd.audio.vp.importaudio.ImportAudioActivity
import com.ellevik.scannerhd.core.base.BaseFragment
import com.ellevik.scannerhd.scanner.R
import ui.spacing.SpacingItemDecoration
import ui.dialog.CommonDialog
import app.state.EBUserLogin
import app.state.RefreshEvent
import app.audio.TimeFormatter
import logging.Logger
import mvp.Presenter
import mvp.View2
import org.greenrobot.eventbus.ThreadMode
import app.record.RecordInfo
import ui.rename.RenameDialog
import app.file.StatusBarUtils
import app.ui.setThrottledClickListener
import org.greenrobot.eventbus.Subscribe

/**
 * 录音首页
 */
class AudioHomeFragment : BaseFragment<AudioHomePresenter2>(), AudioHomeView {

    /**
     * Set only by attachPresenter; every call on it is null-safe, so clicks that arrive before
     * attachment do nothing.
     */
    private var presenter: AudioHomePresenter2? = null
    private var importAudioButton: View? = null
    private var customTitleLayout: View? = null
    private var editMenu: AudioHomeEditView? = null
    private var adapter: RadioListAdapter? = null
    private var recordLayout: View? = null
    private var audioListView: RecyclerView? = null
    private var noDataLayout: View? = null
    private var notLoginDurationText: AppCompatTextView? = null
    private var loginDurationLayout: View? = null
    private var buyDurationLayout: View? = null
    private var durationText: TextView? = null
    private var customBackButton: View? = null
    private var buyDurationDialog: BuyDurationDialog? = null
    /**
     * Assigned in onViewCreated, so openImportPicker must not run before the view is created.
     */
    private lateinit var mediaPickerLauncher: ActivityResultLauncher<Intent>


    /**
     * A count above zero shows the menu with that count and hides the host's bottom navigation;
     * zero restores both. The safe cast means another host type skips only the navigation
     * toggling.
     */
    private fun updateSelectionMode(selectCount: Int) {
        val activity = activity as? AudioMainActivity
        if (selectCount > 0) {
            editMenu?.updateStatus(selectCount)
            activity?.hideBottomNav()
        } else {
            editMenu?.hide()
            activity?.showBottomNav()
        }
    }

    /**
     * Resets the menu first, then clears the adapter's selection; the full rebind redraws every
     * row's checked state.
     */
    private fun resetSelection() {
        updateSelectionMode(0)
        adapter?.clearSelection()
        adapter?.notifyDataSetChanged()
    }

    private fun initLoginViews() {
        notLoginDurationText = findChildView<AppCompatTextView>(R.id.tv_not_login_duration)
        setLoginGiftText()
        loginDurationLayout = findChildView(R.id.ll_login_duration)
        buyDurationLayout = findChildView(R.id.ll_buy_duration)

        // Logged-out users get the login dialog; logged-in users are sent to tab index 1 of the
        // host AudioMainActivity. Both clicks log the same analytics event.
        notLoginDurationText?.setThrottledClickListener {
            Analytics.trackEvent("scannerHD_psc_voicetotext_remainingtime_click", null)
            showLoginDialog()
        }

        loginDurationLayout?.setThrottledClickListener {
            Analytics.trackEvent("scannerHD_psc_voicetotext_remainingtime_click", null)
            (getHostActivity() as AudioMainActivity).selectTab(1)
        }

        buyDurationLayout?.setThrottledClickListener {
            Analytics.trackEvent("scannerHD_psc_voicetotext_purchasetime_click", null)
            presenter?.buyDuration()
        }
    }

    private fun initRecyclerView() {
        audioListView = findChildView<RecyclerView>(R.id.rv_audio_list)
        audioListView?.layoutManager = LinearLayoutManager(context)
        // Selection counts feed updateSelectionMode, while status taps and card taps go to
        // separate presenter methods.
        adapter = RadioListAdapter().apply {
            setListener(object : RadioListAdapter.RadioListListener {

                override fun onSelectedCountChanged(count: Int) {
                    updateSelectionMode(count)
                }

                override fun onStatusClick(recordInfo: RecordInfo) {
                    presenter?.openAudioByStatus(recordInfo)
                }

                override fun onItemClick(recordInfo: RecordInfo) {
                    Analytics.trackEvent("scannerHD_psc_voicetotext_filecard_click", null)
                    presenter?.openAudio(recordInfo)
                }

            })
        }
        val spacing = resources.getDimensionPixelSize(R.dimen.dimen_19_dip)
        audioListView?.addItemDecoration(SpacingItemDecoration(spacing))
        audioListView?.adapter = adapter
    }

    private fun initViews() {
        // The base title bar is hidden because this layout brings its own custom title.
        setTitleBarVisibility(View.GONE)
        recordLayout = findChildView(R.id.ll_record)
        durationText = findChildView<TextView>(R.id.tv_duration)
        noDataLayout = findChildView(R.id.ll_no_data)
        importAudioButton = findChildView(R.id.iv_import_audio)
        customTitleLayout = findChildView(R.id.ll_custom_title)
        editMenu = findChildView<AudioHomeEditView>(R.id.edit_menu)
        customBackButton = findChildView(R.id.iv_custom_back)

        customBackButton?.setThrottledClickListener {
            onLeftClick()
        }

        recordLayout?.setThrottledClickListener {
            presenter?.onRecordClick()
            Analytics.trackEvent("scannerHD_psc_voicetotext_recordshorthand_click", null)
        }

        // Deletion runs only from the dialog's positive button and passes the adapter's current
        // selection; the negative button has no listener and just closes the dialog.
        editMenu?.setActionListener(object : AudioHomeEditView.ActionListener {
            override fun onDelete() {
                CommonDialog(context).build()
                    .setTitle(resources.getString(R.string.hint))
                    .setMessage(resources.getString(R.string.str_confirm_delete_audio))
                    .setPositiveButtonWhite(resources.getString(R.string.confirm)) {
                        presenter?.deleteAudios(adapter?.selectedRecords)
                    }
                    .setNegativeButton(resources.getString(R.string.cancel), null)
                    .show()
            }

            // Rename acts on the first selected record, with the cursor at the end of its name, or
            // at 0 when there is no name. The confirm listener uses the record captured when the
            // dialog opened.
            override fun onRename() {
                val currentSelected = adapter?.firstSelectedRecord
                val nameLength = currentSelected?.name?.length ?: 0
                val renameDialog = RenameDialog(context)
                    .build()
                    .setInputText(currentSelected?.name)
                    .setSelection(nameLength)
                    .setOkText(resources.getString(R.string.save))
                    .setTitle(getString(R.string.rename_ocr_document_name_title))
                    .setCanceledOnTouchOutside(false)
                renameDialog.setConfirmListener {
                    presenter?.renameAudio(currentSelected, renameDialog.getInputText())
                    renameDialog.dismiss()
                }
                renameDialog.setCancelListener { renameDialog.dismiss() }
                renameDialog.show()
            }
        })

        val linearLayoutParams = customTitleLayout?.layoutParams as LinearLayout.LayoutParams
        val hostActivity = activity
        // With titleOverlay set, the content draws under the status bar, so the custom title is
        // pushed down by the bar height. Nothing is shifted while detached from an activity.
        if (hostActivity != null) {
            linearLayoutParams.setMargins(
                0, StatusBarUtils.getStatusBarHeight(hostActivity), 0, 0
            )
        }

        // The event is logged and the import started only while the fragment has a context.
        importAudioButton?.setThrottledClickListener {
            if (context != null) {
                Analytics.trackEvent("scannerHD_psc_voicetotext_importvideo_click", null)
                presenter?.startImport()
            }
        }
        initLoginViews()
        initRecyclerView()
    }

    private fun reportVoiceHomeShow() {
        Analytics.trackEvent("scannerHD_psc_voicetotext_voicehome_show", null)
    }

    /**
     * The login word is passed into the gift template with "200" as the second argument, then the
     * first match of that word is coloured. For example, a four-letter word found at index 6 gets
     * a span over 6 to 10.
     */
    private fun setLoginGiftText() {
        val loginText = getString(R.string.str_login)
        val fullText = getString(R.string.str_audio_login_time_gift, loginText, "200")
        val spannable = SpannableString(fullText)

        val loginIndex = fullText.indexOf(loginText)
        val start = loginIndex
        val end = start + loginText.length
        val color = ResourcesCompat.getColor(resources, R.color.color_3377ff, null)
        val colorSpan = ForegroundColorSpan(color)
        // Exclusive-exclusive means text later inserted at either edge does not take on the
        // colour.
        spannable.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        notLoginDurationText?.text = spannable
    }

    /**
     * The empty layout and the list are always shown one at a time.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            noDataLayout?.visibility = View.VISIBLE
            audioListView?.visibility = View.GONE
        } else {
            noDataLayout?.visibility = View.GONE
            audioListView?.visibility = View.VISIBLE
        }
    }

    override fun showLoginState(loggedIn: Boolean) {
        if (loggedIn) {
            notLoginDurationText?.visibility = View.GONE
            loginDurationLayout?.visibility = View.VISIBLE
        } else {
            notLoginDurationText?.visibility = View.VISIBLE
            loginDurationLayout?.visibility = View.GONE
        }
    }

    override fun showAudioDuration(duration: Long) {
        // The duration is in milliseconds and is formatted by TimeFormatter.
        durationText?.text = TimeFormatter.formatDurationMillis(duration)
    }

    override fun getPresenter(): Presenter<out View2<*>?>? {
        return presenter
    }

    /**
     * Does nothing while the fragment has no host activity.
     */
    fun openImportPicker() {
        getHostActivity()?.let { ImportAudioActivity.launchPicker(it, mediaPickerLauncher) }
    }

    /**
     * Called after a rename. Clearing the selection first hides the edit menu, then only the
     * changed row is updated.
     */
    override fun showAudio(currentSelected: RecordInfo) {
        resetSelection()
        Logger.debug(logTag, "rename success")
        adapter?.updateRecord(currentSelected)
    }

    /**
     * The layout must be added before initViews looks up its views, and the presenter starts last
     * so that its callbacks find them wired.
     */
    override fun initContent(view: View, savedInstanceState: Bundle?) {
        // Overlay mode lets the content draw under the status bar; initViews offsets the custom
        // title to match.
        titleOverlay = true
        addContentLayout(R.layout.layout_audio_home)
        initViews()
        presenter?.start()
    }

    override fun exitSelectionMode() {
        resetSelection()
    }


    override fun getHostActivity(): Activity? {
        return activity
    }

    override fun attachPresenter(p: AudioHomePresenter2?) {
        this.presenter = p
    }

    override fun showLoginDialog() {
        context?.let {
            LoginDialogAudio(it, this).show()
        }
    }

    override fun launchImportPicker() {
        openImportPicker()
    }


    /**
     * With no threadMode given, EventBus delivers this on the posting thread, and the remaining
     * duration is refreshed from there.
     */
    @Subscribe
    fun onEventMainThread(event: RefreshEvent?) {
        Logger.debug(logTag, "onEventMainThread: EBAUpdateVipInfo")
        presenter?.refreshDuration()
    }

    /**
     * A null or empty list shows the empty state. The repository receives the adapter's displayed
     * records rather than the raw argument.
     */
    override fun showAudioList(audioList: List<RecordInfo>?) {
        updateEmptyState(audioList == null || audioList.isEmpty())
        adapter?.setRecords(audioList)
        AudioRepository.setAudioTasks(adapter?.getDisplayedRecords() as MutableList<RecordInfo>?)
    }

    override fun showBuyDurationDialog() {
        // Returns early if a dialog with this tag is already attached to the child fragment
        // manager, which stops double shows from quick repeated calls.
        if (childFragmentManager.findFragmentByTag("BuyDurationDialog") != null) {
            return
        }
        // One dialog instance is built once and reused; both close and cancel show the loading
        // indicator.
        if (buyDurationDialog == null) {
            buyDurationDialog =
                BuyDurationDialog().setComeFrom("voiceHome").setListener(object :
                    BuyDurationDialog.BuyDialogListener {
                    override fun onClose() {
                        showLoading()
                    }

                    override fun onCancel() {
                        showLoading()
                    }
                })
        }
        buyDurationDialog?.show(
            childFragmentManager, "BuyDurationDialog"
        )
    }

    /**
     * Always returns true, so the host treats back as handled. A visible purchase dialog is closed
     * first; otherwise the activity is finished unless loading is showing.
     */
    override fun onBackPressed(): Boolean {
        if (buyDurationDialog?.isVisible == true) {
            buyDurationDialog?.dismiss()
            showLoading()
            return true
        }
        if (!isLoadingShowing) {
            BaseActivity.handleFirstLaunch(false, activity)
            activity?.finish()
        }
        return true
    }


    /**
     * After login, the screen switches to the logged-in layout and reloads both the list and the
     * duration.
     */
    @Subscribe
    fun onEventMainThread(event: EBUserLogin?) {
        showLoginState(true)
        presenter?.loadAudios()
        presenter?.refreshDuration()
    }

    /**
     * The new record is added to the adapter, the list scrolls to position 0, and the empty state
     * is cleared because at least one item now exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eb: EBImportOneSuccess?) {
        eb?.let {
            adapter?.addRecord(it.recordInfo)
            audioListView?.smoothScrollToPosition(0)
            updateEmptyState(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eb: EBRecordInfoUpdate?) {
        Logger.debug(logTag, "ebRecordInfoUpdate")
        eb?.let {
            adapter?.updateRecord(it.recordInfo)
        }
    }

    /**
     * After removal, the empty state follows the adapter's count. With no adapter the comparison
     * is false, so the list stays visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eb: EBTaskDeleted?) {
        eb?.let {
            adapter?.removeRecord(it.recordInfo)
            updateEmptyState(adapter?.itemCount == 0)
        }
    }


    /**
     * Together with onResume, the show event is logged both on resume and when a hidden fragment
     * becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            reportVoiceHomeShow()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration happens here, before the fragment is started, which the Activity Result API
        // requires. Results other than RESULT_OK are ignored.
        mediaPickerLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                Logger.debug(logTag, "AudioHomeFragment,onActivityResult")
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data // 拿到 Intent 数据
                    if (data?.clipData != null) {
                        for (i in 0 until data.clipData!!.itemCount) {
                            val uri: Uri = data.clipData!!.getItemAt(i).uri
                            println("Selected file URI: $uri")
                        }
                    } else if (data?.data != null) {
                        // A single picked URI in the result's data goes to the presenter for
                        // import.
                        val selectedMediaUri: Uri? = data.data
                        selectedMediaUri?.let { presenter?.importFromUri(it) }
                    }
                }
            }

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        reportVoiceHomeShow()
    }

    override fun onStop() {
        super.onStop()
    }
}
