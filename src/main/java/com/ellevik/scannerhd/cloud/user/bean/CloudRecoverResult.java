/*
 * Holds disk_space and disk_used as longs plus a version string, all with plain getters and
 * setters and no checks, so nothing keeps disk_used at or below disk_space.
 */
package com.ellevik.scannerhd.cloud.user.bean;

/**
 * 恢复结果信息
 */
public class CloudRecoverResult {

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
