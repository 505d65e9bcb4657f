package ui.list;

import java.util.List;

import app.record.RecordInfo;
import mvp.View2;

/**
 * View of a list of records; its presenter hands the records over through setItems.
 */
public interface ListView2 extends View2<ListPresenter> {

    void setItems(List<RecordInfo> items);
}
