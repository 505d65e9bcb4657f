/*
 * Maps a keyword to an in-app screen: "scan" opens capture with argument 0, "file_list" the main
 * screen and "set" settings. Any other keyword throws, and a null content throws
 * NullPointerException from the String switch.
 */
package app.jump;

import android.content.Context;

import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.main.MainActivity;
import com.ellevik.scannerhd.scanner.vp.setting.SettingActivity;

/**
 * app跳转的实现
 */
public class AppJumper implements Jumper {

    @Override
    public void jump(Context context, String content) throws Exception {
        switch (content) {
            case "scan":
                CaptureActivity.startCapture(context, 0);
                break;
            case "file_list":
                MainActivity.start(context);
                break;
            case "set":
                SettingActivity.start(context);
                break;
            default:
                throw new Exception("jump content not support! content=" + content);

        }
    }
}
