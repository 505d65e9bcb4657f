/*
 * querySignatures and removeSignature read SignatureCache on a background thread and report to the
 * view on the UI thread. querySignatures hands the view the stored list. removeSignature reloads
 * the list, drops the entry at the position, saves the rest and deletes its file; the view hears
 * of it only when that worked. selectSignature runs on the caller's thread: it posts a
 * SignatureContainer on the default EventBus and then closes the page. Failures in the background
 * tasks are only logged.
 */
package signaturelist;

import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;

import app.file.ExceptionUtils;
import app.signature.SignatureCache;
import app.signature2.SignatureContainer;
import bolts.Continuation;
import bolts.Task;
import logging.Logger;
import mvp.BasePresenter;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads the signatures from SignatureCache. A picked signature is posted as a SignatureContainer
 * for the editor and the list closes; a removed one leaves the cache and its file is deleted.
 */
public class SignatureListPresenterImpl extends BasePresenter<SignatureListView> implements SignatureListPresenter {

    public SignatureListPresenterImpl(SignatureListView view) {
        super(view);
    }

    @Override
    public void querySignatures() {
        Task.call(new Callable<List<Signature>>() {
            @Override
            public List<Signature> call() {
                List<Signature> signatures = SignatureCache.loadSignatures();
                // A null list becomes an empty one, so a successful task always gives the view a
                // list.
                return signatures == null ? new ArrayList<Signature>() : signatures;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Signature>, Void>() {
            @Override
            public Void then(Task<List<Signature>> task) {
                if (task.isFaulted()) {
                    Logger.error("querySignatures failed error=" + ExceptionUtils.getStackTraceString(task.getError()));
                } else if (isViewAttached()) {
                    view.showSignatures(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void selectSignature(Signature signature, int position) {
        // The post happens even with no view attached; only closing the page needs the view.
        EventBus.getDefault().post(new SignatureContainer(signature));
        if (isViewAttached()) {
            view.closePage();
        }
    }

    @Override
    public void removeSignature(final int position) {
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ArrayList<Signature> signatures = SignatureCache.loadSignatures();
                // An out-of-range position, such as 3 when 3 signatures are stored, returns false.
                // Nothing is then saved or deleted, and the view is not told.
                if (signatures == null || position < 0 || position >= signatures.size()) {
                    return false;
                }
                Signature removed = signatures.remove(position);
                // The shortened list is saved before the file is deleted. The delete's result does
                // not change the returned true.
                SignatureCache.saveSignatures(signatures);
                new File(removed.getPath()).delete();
                return true;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) {
                if (task.isFaulted()) {
                    Logger.error("removeSignature failed error=" + ExceptionUtils.getStackTraceString(task.getError()));
                } else if (Boolean.TRUE.equals(task.getResult()) && isViewAttached()) {
                    view.deleteSignature(position);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
