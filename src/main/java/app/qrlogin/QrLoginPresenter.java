/*
 * Presenter contract for QR login: a scanned code confirms, cancel aborts.
 */
package app.qrlogin;

import mvp.Presenter;

public interface QrLoginPresenter extends Presenter<QrLoginView> {

    void onCodeScanned(String code);

    void onCancel();

}
