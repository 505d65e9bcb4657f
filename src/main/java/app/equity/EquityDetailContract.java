/*
 * Presenter operations for the equity detail screen: the items to list and the stored equity type.
 */
package app.equity;

import java.util.List;

import mvp.Presenter;

public interface EquityDetailContract  extends Presenter<EquityDetailView> {
    public List<EquityItem> getEquityItems();
    public int getEquityType();
}
