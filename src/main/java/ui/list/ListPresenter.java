package ui.list;

import mvp.Presenter;

/**
 * Presenter of a record list, bound to ListView2; start loads the records.
 */
public interface ListPresenter extends Presenter<ListView2> {
}
