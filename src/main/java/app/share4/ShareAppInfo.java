package app.share4;

/**
 * The app picked in the share sheet: its package and activity, and whether WeChat may be reached
 * through the system share.
 */
public class ShareAppInfo {
    public String packageName;
    public String activityName;
    public boolean canWeChatSystem;

    public ShareAppInfo(String packageName, String activityName, boolean canWeChatSystem) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.canWeChatSystem = canWeChatSystem;
    }
}
