package orderlist;

import com.ellevik.scannerhd.audio.http.entity.AudioProdListResult;

import java.util.List;

import mvp.View2;

/**
 * View of the user's duration orders.
 */
public interface OrderListView extends View2<OrderListPresenter> {

    void showOrderList(List<AudioProdListResult> data);
}
