/*
 * Contract for acting on a link's content string; implementations may throw on unsupported
 * content.
 */
package app.jump;

import android.content.Context;

/**
 * 跳转接口
 **/

public interface Jumper {

    void jump(Context context, String content) throws Exception;
}
