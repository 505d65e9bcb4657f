package com.ellevik.scannerhd.scanner.vp.main.homepage;

import app.home2.HomeView;

import bolts.Task;
import bolts.Continuation;

/**
 * Second step of confirm. It locks input and dismisses the dialog, then reads the entered text.
 */
final class RenameResultCallback implements Continuation<Object,Object> {
    final RenameConfirmAction context;

    RenameResultCallback(RenameConfirmAction action) {
        this.context = action;
    }

    @Override
    public Object then(Task<Object> job) {
        this.context.dialog.lockInput();
        context.fragment.dismissRenameDialog();
        boolean isFolder = this.context.isDir;
        HomeView presenter = this.context.fragment.presenter;
        // When presenter is null the rename is dropped. position is passed only for documents.
        if (isFolder){
            if (presenter != null){
                this.context.fragment.presenter.renameDir(this.context.dir, this.context.dialog.getInputText());
            }
        }else{
            if (presenter != null){
                this.context.fragment.presenter.updateDocument(this.context.position,
                        this.context.document, this.context.dialog.getInputText());
            }
        }
        return null;
    }

}
