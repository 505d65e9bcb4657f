/*
 * Second step of the rename dialog's cancel chain. It runs after HideKeyboardTask and closes
 * whichever rename dialog the fragment last opened.
 */
package com.ellevik.scannerhd.scanner.vp.main.homepage;

import bolts.Task;
import bolts.Continuation;

final class DismissAfterTask implements Continuation<Object,Object> {

    final KeyboardHideAction action;

    DismissAfterTask(KeyboardHideAction action) {
        this.action = action;
    }

    @Override
    public Object then(Task<Object> job) {
        this.action.fragment.dismissRenameDialog();

        return null;
    }
}
