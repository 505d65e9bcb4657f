/*
 * View contract for QR login, adding only a close call.
 */
package app.qrlogin;

import mvp.View2;

public interface QrLoginView extends View2<QrLoginPresenter> {

    void close();

}
