/*
 * Serializable holder for one cloud sync state, with fields named like the columns of
 * tb_cloud_sync_status: account, project_id, status and version.
 */
package com.ellevik.scannerhd.scanner.data.project.database.pojo;

import java.io.Serializable;

public class CloudSyncStatusPojo implements Serializable {

    /**
     * In tb_cloud_sync_status, account and project_id together form the composite primary key.
     */
    private String account;

    private String project_id;

    private int status;

    private String version;

    public String getAccount() {
        return account;
    }

    public String getProject_id() {
        return project_id;
    }

    public int getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
