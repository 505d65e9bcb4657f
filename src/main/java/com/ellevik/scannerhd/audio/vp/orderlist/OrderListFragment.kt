/*
 * Shows AudioProdListResult items in a RecyclerView and switches to an empty view when none are
 * given. onViewCreated sets up the list and adapter and then calls presenter.start, and results
 * come back through showOrderList. An EBAudioProdListResultReady event asks the presenter to
 * refresh, so the list can be reloaded without recreating the screen.
 */
package com.ellevik.scannerhd.audio.vp.orderlist

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellevik.scannerhd.audio.eb.EBAudioProdListResultReady
import com.ellevik.scannerhd.audio.http.entity.AudioProdListResult
import com.ellevik.scannerhd.core.base.BaseFragment
import com.ellevik.scannerhd.scanner.R
import ui.spacing.SpacingItemDecoration
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import orderlist.OrderListAdapter
import orderlist.OrderListPresenter
import orderlist.OrderListView

class OrderListFragment : BaseFragment<OrderListPresenter>(), OrderListView {

    private var presenter: OrderListPresenter? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: OrderListAdapter? = null
    private var emptyView: View? = null

    companion object {

        fun newInstance(): OrderListFragment {
            return OrderListFragment()
        }
    }

    override fun getPresenter(): OrderListPresenter? {
        return presenter
    }

    override fun attachPresenter(presenter: OrderListPresenter?) {
        this.presenter = presenter
    }

    override fun showOrderList(data: MutableList<AudioProdListResult>?) {
        // Null or empty data only hides the list; the adapter keeps whatever items it last had.
        if (data.isNullOrEmpty()) {
            setEmptyState(true)
        } else {
            setEmptyState(false)
            adapter?.replaceItems(data);
        }
    }

    override fun initContent(parent: View?, savedInstanceState: Bundle?) {
        addContentLayout(R.layout.layout_fragment_audio_order_list)
    }

    /**
     * Finishes the host activity and returns true, so the back press is reported as handled.
     */
    override fun onBackPressed(): Boolean {
        activity?.finish()
        return true
    }

    /**
     * Delivered on the main thread, so the refresh call starts from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EBAudioProdListResultReady) {
        presenter?.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setTitleBarBackground(R.color.color_f4f5f7)
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Called after initViews so that showOrderList finds the adapter and views already set
        // up.
        presenter?.start()
    }

    private fun initViews() {
        recyclerView = view?.findViewById(R.id.rv_list)
        setMidText(R.string.str_order_list)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        resources.getDimensionPixelSize(R.dimen.dimen_23_dip).let {
            recyclerView?.addItemDecoration(SpacingItemDecoration(it))
        }
        adapter = OrderListAdapter()
        recyclerView?.adapter = adapter
        // Looked up through findChildView rather than view.findViewById.
        emptyView = findChildView(R.id.ll_no_data)
    }

    /**
     * After each call exactly one of the list and the empty view is visible.
     */
    private fun setEmptyState(isEmpty: Boolean) {
        recyclerView?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }
}
