/*
 * Shows the record list in a RecyclerView and swaps it for an empty view when there is nothing to
 * show. The presenter arrives through attachPresenter. onViewCreated builds the views and adapter
 * first and then calls presenter.start, and results come back through setItems. A tap on a row
 * stores that record in AudioRepository and opens TransformActivity, passing 56.
 */
package com.ellevik.scannerhd.audio.vp.mytransform

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.record.RecordInfo
import com.ellevik.scannerhd.audio.repository.AudioRepository
import com.ellevik.scannerhd.audio.vp.transformpage.TransformActivity
import com.ellevik.scannerhd.core.base.BaseFragment
import com.ellevik.scannerhd.scanner.R
import ui.spacing.SpacingItemDecoration
import ui.list.ListPresenter
import ui.list.ListView2

class MyTransformFragment : BaseFragment<ListPresenter>(), ListView2 {

    private var presenter: ListPresenter? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: MyTransformAdapter? = null
    private var emptyView: View? = null

    private fun initViews() {
        setMidText(R.string.str_audio_convert_detail)
        recyclerView = view?.findViewById(R.id.rv_list)
        adapter = MyTransformAdapter().apply {
            setOnRecordClickListener(object : MyTransformAdapter.OnRecordClickListener {
                override fun onRecordClick(recordInfo: RecordInfo) {
                    activity?.let {
                        // The record is set in AudioRepository before TransformActivity is
                        // launched; if the fragment has no activity, neither step happens.
                        AudioRepository.setCurrentAudio(recordInfo)
                        TransformActivity.launch(it, 56)
                    }
                }
            })
        }
        // The 23-dip dimension resource is converted to pixels and used as the spacing between
        // rows.
        resources.getDimensionPixelSize(R.dimen.dimen_23_dip).let { spacing ->
            recyclerView?.addItemDecoration(SpacingItemDecoration(spacing))
        }
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        emptyView = view?.findViewById(R.id.ll_no_data)
    }

    override fun getPresenter(): ListPresenter? {
        return presenter
    }

    override fun attachPresenter(presenter: ListPresenter?) {
        this.presenter = presenter
    }

    override fun initContent(parent: View?, savedInstanceState: Bundle?) {
        addContentLayout(R.layout.layout_my_transform_fragment)
    }

    override fun setItems(data: List<RecordInfo>?) {
        // Both null and empty lists show the empty view; the adapter then keeps its previous rows,
        // only hidden.
        if (data.isNullOrEmpty()) {
            setEmptyState(true)
        } else {
            setEmptyState(false)
            adapter?.replaceRecords(data)
        }
    }

    /**
     * Finishes the host activity and returns true, so the back press is reported as handled.
     */
    override fun onBackPressed(): Boolean {
        activity?.finish()
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleBarBackground(R.color.color_f4f5f7)
        initViews()
        // Called after initViews so that setItems finds the adapter and views already in place.
        presenter?.start()
    }

    /**
     * After each call exactly one of the empty view and the list is visible.
     */
    private fun setEmptyState(isEmpty: Boolean) {
        this.emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        this.recyclerView?.visibility = if (isEmpty) View.GONE else View.VISIBLE
    }
}
