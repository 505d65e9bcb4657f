/*
 * View side of the ocr contract: it supplies its Activity and displays messages, errors, a title,
 * content and a link.
 */
package ocr;

import android.app.Activity;

import mvp.View2;

interface ContractView extends View2<ContractPresenter> {
    Activity getActivity();

    void showMessage(String msg, int type);

    void showError(String msg);

    void showTitle(String title);

    void showContent(String content);

    void showLink(String url);
}
