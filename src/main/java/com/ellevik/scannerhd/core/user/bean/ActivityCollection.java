/*
 * Holds up to three promotional activity entries for fixed spots: the file list, and the top and
 * bottom of the index screen, each parsed from its own JSON key. Each entry carries an image URL,
 * a jump URL, a refresh key, a count of tasks that can be received and a local isClosed flag. The
 * KEY_ constants number the three spots 0 to 2; nothing in this class ties them to the getters.
 */
package com.ellevik.scannerhd.core.user.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @desc : 活动展示bean
 */
public class ActivityCollection implements Serializable {

    public static final int KEY_FILE_LIST_ACTIVITY = 0;
    public static final int KEY_INDEX_TOP_ACTIVITY = 1;
    public static final int KEY_INDEX_BOTTOM_ACTIVITY = 2;


    private static final long serialVersionUID = 2965665976535201209L;
    /**
     * Any spot is null when its key is missing from the response.
     */
    @SerializedName("file_list_activity")
    private ActivityItem fileListActivity;
    @SerializedName("index_top_activity")
    private ActivityItem indexTopActivity;
    @SerializedName("index_bottom_activity")
    private ActivityItem indexBottomActivity;

    public ActivityItem getFileListActivity() {
        return fileListActivity;
    }

    public ActivityItem getIndexBottomActivity() {
        return indexBottomActivity;
    }

    public ActivityItem getIndexTopActivity() {
        return indexTopActivity;
    }

    public void setFileListActivity(ActivityItem fileListActivity) {
        this.fileListActivity = fileListActivity;
    }

    public void setIndexBottomActivity(ActivityItem indexBottomActivity) {
        this.indexBottomActivity = indexBottomActivity;
    }

    public void setIndexTopActivity(ActivityItem indexTopActivity) {
        this.indexTopActivity = indexTopActivity;
    }


    /**
     * An entry has getters for its JSON fields but no setters for them, so only deserialization
     * fills them; isClosed is the only value that can be changed here.
     */
    public static class ActivityItem implements Serializable {

        private static final long serialVersionUID = 6477891156424593011L;
        @SerializedName("img_url")
        private String imgUrl;
        @SerializedName("jump_url")
        private String jumpUrl;
        @SerializedName("refresh_key")
        private String refreshKey;
        //可领取的任务数
        @SerializedName("task_can_receive")
        private int taskCanReceive;

        private boolean isClosed;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getRefreshKey() {
            return refreshKey;
        }

        public int getTaskCanReceive() {
            return taskCanReceive;
        }

        public boolean isClosed() {
            return isClosed;
        }

        public void setClosed(boolean closed) {
            isClosed = closed;
        }
    }

}
