/*
 * Shows a one-time notice on the first save to the album, with a flag in AppFlags recording that
 * it was shown.
 */
package app.editor.filter;

import android.content.Context;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

import config.flags.AppFlags;
import ui.dialog.CommonDialog;

/**
 * 保存到相册时的提示
 */

public class SaveNoticeDialog {

    /**
     * 显示首次确认弹窗
     *
     * @return 是否弹窗
     */
    public boolean showFirstSaveNotice(Context context) {
        if (AppFlags.isFirstSaveAlbum()) {
            new CommonDialog(context).build().setMessage(context.getString(R.string.first_save_to_album_notice, "Scanner HD"))
                    .setNegativeButton(context.getString(R.string.got_it), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            // The flag is cleared as soon as the dialog is shown, not when it is dismissed, so the
            // notice appears once; true tells the caller a dialog is up.
            AppFlags.setFirstSaveAlbum(false);
            return true;
        }
        return false;
    }
}
