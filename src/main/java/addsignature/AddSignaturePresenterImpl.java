/*
 * Stores a drawn signature in two steps. A background task writes the bitmap as a PNG, builds a
 * Signature with that path and the default padding, and adds it to SignatureCache. A continuation
 * on the UI thread then passes the result to the view if the view is still attached. Failures are
 * only logged, so the view hears nothing when saving fails.
 */
package addsignature;

import android.content.Context;
import android.graphics.Bitmap;

import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;

import app.file.AppDirs;
import app.file.BitmapUtils;
import app.file.ExceptionUtils;
import app.signature.SignatureCache;
import bolts.Continuation;
import bolts.Task;
import logging.Logger;
import mvp.BasePresenter;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Writes the drawn signature as a PNG into the signature folder and puts it first in
 * SignatureCache; the view hears of it once it is stored.
 */
public class AddSignaturePresenterImpl extends BasePresenter<AddSignatureView> implements AddSignaturePresenter {

    public AddSignaturePresenterImpl(AddSignatureView view) {
        super(view);
    }

    @Override
    public void saveSignature(final Context context, final Bitmap signatureBitmap) {
        // A null bitmap returns at once, and the view is never called back.
        if (signatureBitmap == null) {
            Logger.error("saveSignature: bitmap is null>error!");
            return;
        }
        Task.call(new Callable<Signature>() {
            @Override
            public Signature call() throws Exception {
                // The current millisecond in the name keeps files apart unless two saves happen in
                // the same millisecond.
                File file = new File(AppDirs.getSignatureDir(context), "sign_" + System.currentTimeMillis() + ".png");
                // Throwing here faults the task, so the continuation logs the error and no cache
                // entry is made for an unwritten file.
                if (!BitmapUtils.compressToFile(file.getAbsolutePath(), signatureBitmap, Bitmap.CompressFormat.PNG, 100)) {
                    throw new IllegalStateException("signature not written: " + file);
                }
                Signature signature = new Signature();
                signature.setPath(file.getAbsolutePath());
                signature.setPadding(Signature.PADDING);
                SignatureCache.addSignature(signature);
                return signature;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Signature, Void>() {
            @Override
            public Void then(Task<Signature> task) {
                if (task.isFaulted()) {
                    Logger.error("saveSignature failed error=" + ExceptionUtils.getStackTraceString(task.getError()));
                } else if (isViewAttached()) {
                    view.onSaveSuccess(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
