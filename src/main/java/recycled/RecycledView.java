/*
 * Screen side of the recycle bin. The presenter calls showItems or showNoFile after a load,
 * onItemErased or onItemRecovered for each item, clearItems after erase-all, and showError on
 * failure.
 */
package recycled;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

import java.util.List;

import mvp.View2;

/**
 * The recycle bin screen (RecycledFragment), driven by RecycledPresenter.
 */
public interface RecycledView extends View2<RecycledPresenter> {

    Activity getHostActivity();

    void showToast(String msg);

    void showMessage(String msg);

    void showError(String msg);

    void showNoFile();

    void showItems(List<BaseScannerPojo> items);

    void clearItems();

    void onItemErased(BaseScannerPojo deleteItem);

    void onItemRecovered(BaseScannerPojo restoreItem);
}
