package ocr.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import java.io.File;

import app.file.BitmapUtils;

/**
 * Base of the OCR tasks: the context they run in, the user's level that their requests carry as
 * identify_check, and the image file a page bitmap is uploaded as.
 */
public abstract class BaseOcrModel {

    public Context context;
    protected int userLevel;

    public BaseOcrModel() {
        UserVipInfo vipInfo = VipManager.getVipInfo();
        userLevel = vipInfo == null ? 0 : vipInfo.getUser_level();
    }

    /**
     * Recognizes the image file.
     */
    public abstract void runOcr(File file);

    /**
     * Writes the bitmap as a JPEG in the cache dir, under a new name each call. Throws when the
     * bitmap is null or can't be written, so the task that calls it fails.
     */
    protected File saveBitmapToFile(Bitmap bitmap) {
        File file = new File(BaseApplication.getInstance().getCacheDir(), "ocr_" + System.nanoTime() + ".jpg");
        if (!BitmapUtils.compressToFile(file.getAbsolutePath(), bitmap, Bitmap.CompressFormat.JPEG, 90)) {
            throw new IllegalStateException("can't write the image for ocr");
        }
        return file;
    }
}
