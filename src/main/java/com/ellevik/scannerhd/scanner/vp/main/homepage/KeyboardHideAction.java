/*
 * Cancel handler for the rename dialog. It hides the keyboard from the dialog's input, then
 * dismisses the dialog, running the two steps as chained bolts tasks.
 */
package com.ellevik.scannerhd.scanner.vp.main.homepage;

import bolts.Task;

import ui.dialog.RenameDialog;

final class KeyboardHideAction implements RenameDialog.CancelListener {
    final HomePageFragment fragment;

    final RenameDialog dialog;

    KeyboardHideAction(HomePageFragment fragment, RenameDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        // Both steps use the background executor. continueWith starts DismissAfterTask only after
        // HideKeyboardTask has finished, and it does so even if that task failed.
        Task.call(new HideKeyboardTask(KeyboardHideAction.this), Task.BACKGROUND_EXECUTOR).continueWith(new DismissAfterTask(KeyboardHideAction.this), Task.BACKGROUND_EXECUTOR);
    }
}
