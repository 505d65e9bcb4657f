/*
 * View contract that shows the stored rotation and a text report.
 */
package ui.calibrate;

import mvp.View2;

public interface CalibrationView extends View2<CalibrationPresenter> {
    void showRotation(int rotation);


    void showResult(String result);
}
