/*
 * Treats content as the page to open in the in-app browser, passing it after an empty string.
 */
package app.jump;

import android.content.Context;

import com.ellevik.scannerhd.scanner.vp.browser.BrowserActivity;

/**
 * 浏览器网页跳转.
 **/

public class BrowserJumper implements Jumper {

    @Override
    public void jump(Context context, String content) {
        BrowserActivity.launch(context, "", content);
    }
}
