package orderlist;

import mvp.Presenter;

/**
 * Presenter of the order list, bound to OrderListView.
 */
public interface OrderListPresenter extends Presenter<OrderListView> {
    /**
     * 重新读取订单并展示
     */
    void refresh();
}
