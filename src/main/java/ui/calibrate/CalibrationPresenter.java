/*
 * Presenter contract for the calibration screen, with a setter for the stored rotation.
 */
package ui.calibrate;

import mvp.Presenter;

public interface CalibrationPresenter extends Presenter<CalibrationView> {
    void setRotation(int rotation);

}
