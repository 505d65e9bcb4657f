/*
 * Bean with disk space, disk used and version values for a cloud sync.
 * AbstractSyncFileTask.SyncResult holds one in its cloudFile field. It has accessors only, with no
 * checks on the values.
 */
package com.ellevik.scannerhd.cloud.request.cloud;

import com.ellevik.scannerhd.core.request.entity.BaseRequestProguardEntity;

public class SyncCloudFileResult extends BaseRequestProguardEntity {
    private long disk_space;

    private long disk_used;

    private String version;

    public long getDisk_space() {
        return disk_space;
    }

    public long getDisk_used() {
        return disk_used;
    }

    public String getVersion() {
        return version;
    }

    public void setDisk_space(long disk_space) {
        this.disk_space = disk_space;
    }

    public void setDisk_used(long disk_used) {
        this.disk_used = disk_used;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
