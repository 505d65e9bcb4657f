/*
 * Holds two public lists paired by index: the package at position i goes with the activity at
 * position i, four pairs in all.
 */
package app.share7;

import java.util.ArrayList;
import java.util.List;

public class ShareTargets {

    public static final List<String> SHARE_PACKAGES = new ArrayList<>();
    public static final List<String> SHARE_ACTIVITIES = new ArrayList<>();

    static {
        // Keep both add sequences in the same order. The first and third pairs match type codes 0
        // and 2 in ShareHelper.
        SHARE_PACKAGES.add("com.tencent.mm");
        SHARE_PACKAGES.add("com.alibaba.android.rimet");
        SHARE_PACKAGES.add("com.tencent.mobileqq");
        SHARE_PACKAGES.add("com.ss.android.lark");

        SHARE_ACTIVITIES.add("com.tencent.mm.ui.tools.ShareImgUI");
        SHARE_ACTIVITIES.add("com.alibaba.android.rimet.biz.BokuiActivity");
        SHARE_ACTIVITIES.add("com.tencent.mobileqq.activity.JumpActivity");
        SHARE_ACTIVITIES.add("com.ss.android.lark.share.impl.systemshare.ShareActivity");
    }
}
