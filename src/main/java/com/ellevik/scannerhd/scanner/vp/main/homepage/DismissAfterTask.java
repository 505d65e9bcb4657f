package com.ellevik.scannerhd.scanner.vp.main.homepage;

import async.Job;
import async.TaskCallback;

/**
 * Continuation after HideKeyboardTask. It ignores the job result and closes the rename dialog.
 */
final class DismissAfterTask implements TaskCallback<Object,Object> {

    final KeyboardHideAction context;

    DismissAfterTask(KeyboardHideAction action) {
        this.context = action;
    }

    @Override
    public Object then(Job<Object> job) {
        this.context.fragment.dismissRenameDialog();

        return null;
    }
}
