/*
 * Makes ShareHelper share as WeChat, building its zip under a wechatzip temp directory.
 */
package app.share3;

import com.ellevik.scannerhd.sharelib.ShareTypeEnum;

public class WechatShareHelper extends ShareHelper {

    public WechatShareHelper() {
        tempDirName = "wechatzip";
    }

    @Override
    ShareTypeEnum getShareType() {
        return ShareTypeEnum.WECHAT;
    }
}
