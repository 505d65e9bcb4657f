/*
 * Drives the cloud-sync screen through two network calls, each made with a ResultCallback bound to
 * the view's activity. start queries the agreement state and reports it through showSyncState.
 * uploadData shows a loading dialog, sends the unsign request and reports completion with
 * onSyncDone. Every callback checks isViewAttached before touching the view, because a response
 * can arrive after the view has detached.
 */
package app.cloudsync;

import app.net.ResultCallback;
import app.payment3.AlipayApi;
import com.ellevik.scannerhd.core.retorfit.BaseEntity;
import mvp.BasePresenter;

public class CloudSyncPresenterImpl extends BasePresenter<CloudSyncView> implements CloudSyncPresenter {

    public CloudSyncPresenterImpl(CloudSyncView view) {
        super(view);
    }

    @Override
    public void uploadData() {
        view.showLoadingDialog();
        AlipayApi.unsignAlipay(new ResultCallback<BaseEntity<Void>>(view.getActivity(), false, true) {
            @Override
            public void onRequestFinished(BaseEntity<Void> voidBaseEntity) {
                super.onRequestFinished(voidBaseEntity);
                if (isViewAttached()) {
                    view.onSyncDone();
                }
            }

            @Override
            public void onSuccess(BaseEntity<Void> param) {
                super.onSuccess(param);
                if (isViewAttached()) {
                    view.showLoadingDialog();
                }
            }
        });

    }

    @Override
    public void start() {
        super.start();
        // onSuccess reports true and onRequestFinished reports false, so the state the view keeps
        // depends on the order in which ResultCallback invokes the two.
        AlipayApi.queryAgreement(new ResultCallback<BaseEntity<Void>>(view.getActivity(), false, true) {

            @Override
            public void onRequestFinished(BaseEntity<Void> voidBaseEntity) {
                super.onRequestFinished(voidBaseEntity);
                if (isViewAttached()) {
                    view.showSyncState(false);
                }
            }

            @Override
            public void onSuccess(BaseEntity<Void> param) {
                super.onSuccess(param);
                if (isViewAttached()) {
                    view.showSyncState(true);
                }
            }

        });
    }
}
