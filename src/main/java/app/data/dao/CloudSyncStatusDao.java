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
     * Looks up one sync record by path and user key type.
     */
    CloudSyncStatusPojo findByPath(String path, String userKeyType);

    /**
     * Returns only paths, not records, for the given key type and status.
     */
    List<String> findPathsByStatus(String key_type, int status);

    List<CloudSyncStatusPojo> findByProject(String projectKey);

    int deleteSyncStatusByProject(String projectKey);

    int clearSyncStatus(String projectKey);

    /**
     * 单item删除
     *
     * @param path key
     * @return 删除数量
     */
    int deleteSyncStatus(String path, String user_key_type);
}
