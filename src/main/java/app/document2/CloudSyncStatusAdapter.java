package app.document2;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.CloudSyncStatusPojo;

import app.biz.BizLocator;
import app.data.dao.CloudSyncStatusDao;
import app.file.CollectionUtils;
import app.model.UserProfile;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CloudSyncStatusAdapter implements CloudSyncStatusDao {

    @Override
    public List<CloudSyncStatusPojo> findByAccount(String account) {
        // An empty or missing DAO result logs a warning and returns null instead of an empty list.
        List<UserProfile> cloudSyncStatusList = BizLocator.getProjectDao().getByAccount(account);
        if (!CollectionUtils.isNotEmpty(cloudSyncStatusList)) {
            Logger.warn("findAll:cloudSyncStatusList is null>error!");
            return null;
        }
        List<CloudSyncStatusPojo> list = new ArrayList<>();
        for (UserProfile item : cloudSyncStatusList) {
            list.add(toPojo(item));
        }
        return list;
    }

    @Override
    public List<String> findPathsByStatus(String account, int status) {
        List<UserProfile> cloudSyncStatusList = BizLocator.getProjectDao().getByAccountAndStatus(account,status);
        if (!CollectionUtils.isNotEmpty(cloudSyncStatusList)) {
            Logger.warn("findAll:cloudSyncStatusList is null>error!");
            // Unlike findByAccount, no match yields an immutable empty list.
            return Collections.emptyList();
        }
        List<String> paths = new ArrayList<>();
        for (UserProfile item : cloudSyncStatusList) {
            // Each path is the record's token, read through toPojo's project_id mapping.
            paths.add(toPojo(item).getProject_id());
        }
        return paths;
    }

    @Override
    public int deleteSyncStatusByProject(String projectId) {
        return BizLocator.getProjectDao().deleteByProjectId(projectId);
    }

    @Override
    public int clearSyncStatus(String account) {
        return BizLocator.getProjectDao().deleteByAccount(account);
    }

    @Override
    public int deleteSyncStatus(String account, String path) {
        return BizLocator.getProjectDao().deleteByAccountAndProject(account,path);
    }

    @Override
    public CloudSyncStatusPojo findByPath(String account, String path) {
        // A missing row reaches toPojo as null, which returns null.
        return toPojo(BizLocator.getProjectDao().getByAccountAndProject(account,path));
    }

    @Override
    public void insert(CloudSyncStatusPojo cloudSyncStatusPojo) {
        BizLocator.getProjectDao().insert(toDomain(cloudSyncStatusPojo));
    }

    @Override
    public void update(CloudSyncStatusPojo cloudSyncStatusPojo) {
        BizLocator.getProjectDao().update(toDomain(cloudSyncStatusPojo));
    }

    /**
     * Returns null for null input; otherwise only the four paired fields are copied across.
     */
    public CloudSyncStatusPojo toPojo(UserProfile item) {
        if (item == null) {
            return null;
        }
        CloudSyncStatusPojo cloudSyncStatusPojo = new CloudSyncStatusPojo();
        cloudSyncStatusPojo.setAccount(item.getUserName());
        cloudSyncStatusPojo.setProject_id(item.getToken());
        cloudSyncStatusPojo.setStatus(item.getStatus());
        cloudSyncStatusPojo.setVersion(item.getPhone());
        return cloudSyncStatusPojo;
    }

    /**
     * Inverse of toPojo: null stays null and the same four fields are copied back in the opposite
     * direction.
     */
    public UserProfile toDomain(CloudSyncStatusPojo pojo) {
        if (pojo == null) {
            return null;
        }
        UserProfile status = new UserProfile();
        status.setUserName(pojo.getAccount());
        status.setToken(pojo.getProject_id());
        status.setStatus(pojo.getStatus());
        status.setPhone(pojo.getVersion());
        return status;
    }

}
