/*
 * First step of the rename dialog's cancel chain. It hides the soft keyboard from the dialog's
 * input view using the fragment's activity, and DismissAfterTask runs once it finishes.
 */
package com.ellevik.scannerhd.scanner.vp.main.homepage;

import java.util.concurrent.Callable;

final class HideKeyboardTask implements Callable<Object> {

    final KeyboardHideAction action;

    HideKeyboardTask(KeyboardHideAction action) {
        this.action = action;
    }

    @Override
    public Object call() {
        action.fragment.hideKeyboardFromView(action.dialog.getInputView(), action.fragment.getActivity());

        return null;
    }
}
