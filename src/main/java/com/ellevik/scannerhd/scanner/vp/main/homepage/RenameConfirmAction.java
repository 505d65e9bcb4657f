/*
 * Confirm handler for the rename dialog that carries everything the rename needs: the fragment,
 * the dialog, whether the item is a folder, the folder or document, and its list position. On
 * confirm it hides the keyboard and then applies the entered name through RenameResultCallback.
 */
package com.ellevik.scannerhd.scanner.vp.main.homepage;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;

import bolts.Task;

import ui.dialog.RenameDialog;

final class RenameConfirmAction implements RenameDialog.ConfirmListener {
    final HomePageFragment fragment;

    final RenameDialog dialog;

    final boolean isDir;

    final ScannerDirPojo dir;

    final int position;

    final ScannerDocumentPojo document;

    RenameConfirmAction(HomePageFragment fragment, RenameDialog renameDialog, boolean isFolder, ScannerDirPojo folder, int position, ScannerDocumentPojo project) {
        this.fragment = fragment;
        this.dialog = renameDialog;
        this.isDir = isFolder;
        this.dir = folder;
        this.position = position;
        this.document = project;
    }

    @Override
    public void onConfirm() {
        // Both steps use the UI thread executor. continueWith runs RenameResultCallback after the
        // keyboard task ends, whether or not that task threw.
        Task.call(new RenameKeyboardTask(RenameConfirmAction.this), Task.UI_THREAD_EXECUTOR).continueWith(new RenameResultCallback(RenameConfirmAction.this), Task.UI_THREAD_EXECUTOR);
    }
}
