package app.data.dao;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.CloudSyncStatusPojo;

import java.util.List;

/**
 * 结构化云同步
 * 云同步数据表操作接口
 */
public interface CloudSyncStatusDao {

    void insert(CloudSyncStatusPojo record);

    void update(CloudSyncStatusPojo record);

    /**
     * Looks up one sync record by account and path.
     */
    CloudSyncStatusPojo findByPath(String account, String path);

    /**
     * Returns only paths, not records, for the given account and status.
     */
    List<String> findPathsByStatus(String account, int status);

    List<CloudSyncStatusPojo> findByAccount(String account);

    int deleteSyncStatusByProject(String projectId);

    int clearSyncStatus(String account);

    /**
     * 单item删除
     *
     * @param path key
     * @return 删除数量
     */
    int deleteSyncStatus(String account, String path);
}
