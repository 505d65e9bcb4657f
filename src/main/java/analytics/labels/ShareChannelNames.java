/*
 * Maps share channel codes to the names used in analytics. Example: getChannelName(6) returns
 * "gdrive". Codes with no branch, such as 2, 12, 13 or any negative number, return "".
 */
package analytics.labels;

/**
 * SHARE CHANNEL
 */
public class ShareChannelNames {
    public static String getChannelName(int channel) {
        if (channel == 11) {
            return "drive";
        } else if (channel == 0) {
            return "link";
        } else if (channel == 1) {
            return "email";
        } else if (channel == 3) {
            return "more";
        } else if (channel == 5) {
            return "photo";
        } else if (channel == 6) {
            return "gdrive";
        } else if (channel == 7) {
            return "dbox";
        } else if (channel == 9) {
            return "wechat";
        } else if (channel == 8) {
            return "EverNote";
        } else if (channel == 4) {
            return "file";
        } else if (channel == 10) {
            return "qq";
        } else if (channel == 14) {
            return "biduyun";
        }
        return "";
    }

    /**
     * Only code 8 has a name here, and it is lower case ("evernote"), while getChannelName(8)
     * returns "EverNote".
     */
    public static String getEvernoteName(int channel) {
        if (channel == 8) {
            return "evernote";
        }
        return "";
    }
}
