/*
 * View side of watermark editing: displays the mark and the page list, reports export progress and
 * save completion, and gives the presenter the host activity it needs for strings and navigation.
 */
package app.watermark;

import android.app.Activity;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.WaterMark;

import java.util.List;

import mvp.View2;

public interface WaterMarkViewContract extends View2<WaterMarkEditContract> {

    void showWaterMark(WaterMark waterMark);

    Activity getHostActivity();

    void showPages(List<Page> pageList);

    void showProgress(int index, int total);

    void onSaved();

    void applyWaterMark(WaterMark waterMark);

}
