/*
 * View side of the equity detail screen, exposing a Context that the presenter uses for resource
 * lookups.
 */
package app.equity;

import android.content.Context;

import mvp.View2;

public interface EquityDetailView extends View2<EquityDetailContract> {
    public Context getContext2();
}
