package com.ellevik.scannerhd.scanner.vp.main.homepage;

import java.util.concurrent.Callable;

/**
 * First step of the confirm chain: hides the keyboard from the dialog's input view. Returns null
 * because only ordering matters.
 */
final class RenameKeyboardTask implements Callable<Object> {

    final RenameConfirmAction context;

    RenameKeyboardTask(RenameConfirmAction action) {
        this.context = action;
    }

    @Override
    public Object call() {
        RenameConfirmAction action = this.context;
        action.fragment.hideKeyboardFromView(action.dialog.getInputView(), context.fragment.getActivity());

        return null;
    }
}
