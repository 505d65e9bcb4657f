/*
 * Shows a dialog telling the user where a file was saved, using the path of the given
 * ImportSource, with one button that closes the dialog and one that opens the file. Building and
 * showing run inside a Bolts task on the UI thread executor, so the dialog is always created on
 * the UI thread whatever thread calls showSaveDirDialog.
 */
package app.ocr.result;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ellevik.scannerhd.scanner.R;

import app.file.FileUtils3;
import app.importsource.ImportSource;
import bolts.Task;

import java.io.File;
import java.util.concurrent.Callable;

public class SaveDirDialogHelper {
    private Context context;
    private ImportSource importSource;

    public SaveDirDialogHelper(ImportSource importSource, Context context) {
        this.context = context;
        this.importSource = importSource;
    }
    public void showSaveDirDialog() {
        // Without an import source no dialog is shown.
        if (importSource == null) {
            return;
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                Context activity = context;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The source's path fills the placeholder of the save_file_dir_content string.
                String msg = activity.getResources().getString(R.string.save_file_dir_content, importSource.getPath());
                builder.setMessage(msg);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.save_file_dir_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The dialog is cancelable and its cancel listener is empty, so back or an outside
                // tap only closes it.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                builder.setNegativeButton(R.string.save_file_dir_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file is built from the source's title rather than its path and is
                        // opened together with the source's URI.
                        File file = new File(importSource.getTitle());
                        FileUtils3.openFile(context, file, importSource.getUri(), false);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // An AlertDialog's buttons exist only after show(), so the positive button's color
                // can only be set afterwards.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.text_blue));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
