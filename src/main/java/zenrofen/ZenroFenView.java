/*
 * View contract for the gallery screen: two result lists, a generating indicator, and the Context
 * and Activity the presenter needs.
 */
package zenrofen;

import android.app.Activity;
import android.content.Context;

import com.zenvivo.zenrofen.http.entity.ZenroFenResult;

import java.util.List;

import mvp.View2;

public interface ZenroFenView extends View2<ZenroFenItemActions> {

    void hideGenerating();

    Context getContext();
    Activity getActivity33();
    void showResultList(List<ZenroFenResult> resultList);
    void showRecentResults(List<ZenroFenResult> results);
    void showGenerating();



}
