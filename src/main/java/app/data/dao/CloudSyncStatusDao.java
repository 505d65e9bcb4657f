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

    int countByProject(String projectKey);

    int countUnsynced(String projectKey);

    /**
     * 单item检测
     *
     * @param path key
     * @return 数量
     */
    int countByPathAndName(String path, String user_key_type);
}
