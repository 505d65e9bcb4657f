/*
 * Cloud disk quota for a user: total space and used space held as numeric strings, a switch flag
 * and the user code. isOverSpace parses the two sizes and compares them.
 */
package com.ellevik.scannerhd.core.user.bean;

import com.ellevik.scannerhd.core.request.entity.BaseRequestProguardEntity;

import java.io.Serializable;

public class DiskInfo extends BaseRequestProguardEntity implements Serializable {
    private static final long serialVersionUID = 916555922601340517L;

    private String disk_space;
    private int disk_switch;
    private String disk_used;
    private String usercode;

    public String getDisk_space() {
        return disk_space;
    }

    public int getDisk_switch() {
        return disk_switch;
    }

    public String getDisk_used() {
        return disk_used;
    }

    public String getUsercode() {
        return usercode;
    }

    /**
     * Returns true when used space reaches or exceeds total space; for example, space "1024" with
     * used "1024" gives true. A null or non-numeric value throws inside the try block, and the
     * method then returns false.
     */
    public boolean isOverSpace() {
        boolean isOverSpace = false;
        try {
            if (Long.parseLong(disk_space) <= Long.parseLong(disk_used)) {
                isOverSpace = true;
            }
        } catch (Exception e) {

        }
        return isOverSpace;
    }

    public void setDisk_space(String disk_space) {
        this.disk_space = disk_space;
    }

    public void setDisk_switch(int disk_switch) {
        this.disk_switch = disk_switch;
    }

    public void setDisk_used(String disk_used) {
        this.disk_used = disk_used;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }
}
