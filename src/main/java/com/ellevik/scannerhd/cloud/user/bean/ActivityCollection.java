/*
 * Holds three activity entries that Gson fills from the JSON keys named in the SerializedName
 * annotations, so the Java field names can change without affecting parsing. Each entry is an
 * ActivityItem carrying an image URL, a jump URL, a refresh key, a closed flag and a task count.
 * Callers read or replace an entry through its getter or setter. The int KEY constants number the
 * three slots 0 to 2, one per field, but no member of this class maps a key to a field.
 */
package com.ellevik.scannerhd.cloud.user.bean;

import com.google.gson.annotations.SerializedName;
import com.ellevik.scannerhd.scanner.request.entity.BaseRequestProguardEntity;

import java.io.Serializable;

public class ActivityCollection extends BaseRequestProguardEntity implements Serializable {
	private static final long serialVersionUID = 2965665976535201209L;

	public final static int KEY_FILE_LIST_ACTIVITY = 0;
	public final static int KEY_INDEX_TOP_ACTIVITY = 1;
	public final static int KEY_INDEX_BOTTOM_ACTIVITY = 2;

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


	public static class ActivityItem extends BaseRequestProguardEntity implements Serializable {
		private static final long serialVersionUID = 6477891156424593011L;

		@SerializedName("img_url")
		private String imgUrl;
		@SerializedName("jump_url")
		private String jumpUrl;
		@SerializedName("refresh_key")
		private String refreshKey;
		/**
		 * This field has no SerializedName, so Gson matches it to the JSON key "isClosed" by field
		 * name, unless the Gson instance uses a naming policy. Unlike the other item fields, it
		 * also has a setter, so callers can change it after parsing.
		 */
		private boolean isClosed;
		/**
		 * This is a primitive int, so a response without "task_can_receive" leaves it at 0 rather
		 * than null.
		 */
		@SerializedName("task_can_receive")
		private int taskCanReceive;

		public boolean isClosed() {
			return isClosed;
		}

		public void setClosed(boolean closed) {
			isClosed = closed;
		}

		public int getTaskCanReceive() {
			return taskCanReceive;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getJumpUrl() {
			return jumpUrl;
		}

		public String getRefreshKey() {
			return refreshKey;
		}
	}
}
