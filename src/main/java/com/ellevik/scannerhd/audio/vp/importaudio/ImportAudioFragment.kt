/*
 * Lists local audio and video files for the user to pick, driven by an attached presenter. After
 * the view is created, initViews binds the list and the radio group, wires the adapter and then
 * asks the presenter for all files. The presenter answers through showFiles, which hands the list
 * to the adapter. Checking a radio button reloads with the matching filter, and tapping a row's
 * import icon passes that file to presenter.selectFile. Pressing back finishes the host activity.
 */
package com.ellevik.scannerhd.audio.vp.importaudio

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.storage.Analytics
import app.files.FileItem
import com.ellevik.scannerhd.core.base.BaseFragment
import com.ellevik.scannerhd.scanner.R
import logging.Logger
import ui.spacing.SpacingItemDecoration

class ImportAudioFragment : BaseFragment<ImportAudioPresenter2>(), ImportAudioView {
    private var presenter: ImportAudioPresenter2? = null
    private var avListView: RecyclerView? = null
    private var adapter: ImportAudioAdapter? = null
    private var allRadio: RadioButton? = null
    private var audioRadio: RadioButton? = null
    private var videoRadio: RadioButton? = null
    private var typeGroup: RadioGroup? = null

    companion object {}

    override fun getPresenter(): ImportAudioPresenter2? = presenter

    override fun attachPresenter(newPresenter: ImportAudioPresenter2?) {
        presenter = newPresenter
    }

    override fun initContent(view: View, savedInstanceState: Bundle?) {
        // Only the layout is added here; the views are looked up later, in onViewCreated.
        addContentLayout(R.layout.layout_fragment_import_audio)
    }

    override fun showFiles(avList: MutableList<FileItem>) {
        Logger.debug(logTag, "refreshAvList: avList:" + avList.size + " thread: " + Thread.currentThread().name)
        // If the adapter does not exist yet, the safe call drops this list without showing it.
        adapter?.setData(avList)
    }

    override fun getHostActivity(): Activity? {
        return activity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        setMidText(R.string.str_select_av)
        avListView = findChildView(R.id.rv_av_list)

        allRadio = findChildView(R.id.rb_all)
        audioRadio = findChildView(R.id.rb_audio)
        videoRadio = findChildView(R.id.rb_video)
        typeGroup = findChildView(R.id.rg_av_type)
        setupTypeListener()
        setupRecyclerView()
    }

    private fun setupTypeListener() {
        // An id matching none of the three buttons triggers no load; after clearCheck the group
        // reports -1 and lands in that case.
        typeGroup?.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rb_all) {
                presenter?.loadFiles()
            } else if (checkedId == R.id.rb_audio) {
                presenter?.loadAudioFiles()
            } else if (checkedId == R.id.rb_video) {
                presenter?.loadVideoFiles()
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = ImportAudioAdapter().apply {
            setOnItemClickListener(object : ImportAudioAdapter.OnItemClickListener {
                // The view and position are ignored; only the file item reaches the presenter.
                override fun onItemClick(view: View, position: Int, localFileInfo: FileItem) {
                    presenter?.selectFile(localFileInfo)
                }
            })
        }

        // 设置布局管理器
        val layoutManager = LinearLayoutManager(context)

        // 计算间距（dp转px）
        val spacing = resources.getDimensionPixelSize(R.dimen.dimen_54_dip)

        // 创建并添加 ItemDecoration
        val spaceDecoration = SpacingItemDecoration(spacing)

        // 配置 RecyclerView
        avListView?.layoutManager = layoutManager
        avListView?.adapter = adapter
        avListView?.addItemDecoration(spaceDecoration)
        // The first load is requested after the adapter is attached, so a showFiles callback from
        // the presenter has an adapter to fill.
        presenter?.loadFiles()
    }

    override fun onBackPressed(): Boolean {
        Analytics.trackEvent("scannerHD_psc_voicetotext_fanhui_click", null)
        activity?.finish()
        // Returning true marks the back press as handled once the activity has been asked to
        // finish.
        return true
    }
}
