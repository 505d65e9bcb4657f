/*
 * Each start and refresh gives the view a new mutable copy of the repository's list. If the
 * repository returns null, the view gets null, and a detached view is skipped.
 */
package orderlist

import com.ellevik.scannerhd.audio.repository.AudioRepository
import mvp.BasePresenter

/**
 * 订单列表：用户的时长产品，未加载时先请求，加载完成后由 EBAudioProdListResultReady 触发 refresh
 */
class OrderListPresenterImpl(view: OrderListView) : BasePresenter<OrderListView>(view), OrderListPresenter {

    override fun start() {
        super.start()
        refresh()
    }

    override fun refresh() {
        view?.showOrderList(AudioRepository.getAudioProdListOrFetch()?.toMutableList())
    }
}
