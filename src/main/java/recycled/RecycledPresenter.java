package recycled;

import android.content.Context;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

import mvp.Presenter;

/**
 * Recycle bin actions: list the deleted folders and documents, restore or erase one, erase all.
 */
public interface RecycledPresenter extends Presenter<RecycledView> {

    void loadRecycled(Context context);

    void restoreItem(BaseScannerPojo item);

    void eraseItem(BaseScannerPojo item);

    void clearAll();

    int getRecycledCount();
}
