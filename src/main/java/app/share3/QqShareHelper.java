/*
 * Makes ShareHelper share as QQ, building its zip under a qqzip temp directory.
 */
package app.share3;

import com.ellevik.scannerhd.sharelib.ShareTypeEnum;

public class QqShareHelper extends ShareHelper{

    public QqShareHelper() {
        tempDirName = "qqzip";
    }

    @Override
    ShareTypeEnum getShareType() {
        return ShareTypeEnum.QQ;
    }

}
