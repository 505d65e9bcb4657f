/*
 * Screen-side calls the crop presenter makes to close the screen, show the page batch, draw
 * detected edges, toggle loading, apply a rotation, handle a cancelled edit and request a refresh.
 */
package app.lanlefen;

import android.graphics.Point;

import com.ellevik.scannerhd.scanner.data.project.model.Page;

import java.util.List;

import mvp.View2;

/**
 * Screen side of the crop editor, driven by LanleFenView.
 */
public interface CropListView extends View2<LanleFenView> {
    void finishView();

    void showBatchPages(List<Page> pageList, boolean isBatch);

    void showDetectedEdges(int selectedPosition, Point[] fullPolygon, boolean isAnimate);

    void onCancelEdit();

    void setLoading(boolean isLoading);

    void updateRotation(int selectedPosition, int rotationDegree);

    void onNeedRefresh();
}
