/*
 * Second step of the rename confirm chain. It locks the dialog input, closes the fragment's
 * current rename dialog, and then sends the entered text to the presenter: as renameDir for a
 * folder, or as updateDocument for a document at its stored position.
 */
package com.ellevik.scannerhd.scanner.vp.main.homepage;

import app.home2.HomeView;

import bolts.Task;
import bolts.Continuation;

final class RenameResultCallback implements Continuation<Object,Object> {
    final RenameConfirmAction action;

    RenameResultCallback(RenameConfirmAction action) {
        this.action = action;
    }

    @Override
    public Object then(Task<Object> job) {
        this.action.dialog.lockInput();
        action.fragment.dismissRenameDialog();
        boolean isFolder = this.action.isDir;
        HomeView presenter = this.action.fragment.presenter;
        if (isFolder){
            // A null presenter skips the rename, but the dialog has already been dismissed.
            if (presenter != null){
                this.action.fragment.presenter.renameDir(this.action.dir, this.action.dialog.getInputText());
            }
        }else{
            if (presenter != null){
                this.action.fragment.presenter.updateDocument(this.action.position,
                        this.action.document, this.action.dialog.getInputText());
            }
        }
        return null;
    }

}
