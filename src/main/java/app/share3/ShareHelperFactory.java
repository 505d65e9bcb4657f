/*
 * Maps share type code 9 to a WeChat helper and 10 to a QQ helper; any other code gives null.
 */
package app.share3;

public class ShareHelperFactory {

    public static ShareHelper create(int type) {
        if (type == 9) {
            return new WechatShareHelper();
        }
        if (type == 10) {
            return new QqShareHelper();
        }
        return null;
    }

}
