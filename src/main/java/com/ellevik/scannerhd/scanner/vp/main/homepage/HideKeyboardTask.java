package com.ellevik.scannerhd.scanner.vp.main.homepage;

import java.util.concurrent.Callable;

/**
 * First step of the cancel chain: hides the keyboard from the dialog's input view. Returns null
 * because only ordering matters.
 */
final class HideKeyboardTask implements Callable<Object> {

    final KeyboardHideAction context;

    HideKeyboardTask(KeyboardHideAction action) {
        this.context = action;
    }

    @Override
    public Object call() {
        KeyboardHideAction action = this.context;
        action.fragment.hideKeyboardFromView(action.dialog.getInputView(), this.context.fragment.getActivity());

        return null;
    }
}
