/*
 * Gives access to data-layer objects. Adapter classes are created by reflection and cached per
 * class, while DAO and repository getters are read from the ProjectDatabase singleton on every
 * call, so they are not stored in the local cache.
 */
package app.biz;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.project.database.ProjectDatabase;

import app.data.dao.CloudSyncStatusDao;
import app.data.dao.ScannerDirDao;
import app.data.dao.ScannerDocumentDao;
import app.document2.CloudSyncStatusAdapter;
import app.document2.DocumentDataSourceImpl;
import app.document2.ScannerDirAdapter;
import app.project.ProjectRepository;
import app.project.SyncRecordDao;
import app.project.SyncStatusDao;
import logging.Logger;

import java.util.HashMap;

/**
 * get all business
 */
public class BizLocator {
    /**
     * Cache keyed by the requested class; it has no locking and is never cleared.
     */
    private static HashMap<Class, Object> bizCache = new HashMap<Class, Object>();

    /**
     * returns the cached instance of clazz, creating it on first use; null if clazz is null or can't be created
     */
    public static <T> T getBizImpl(Class<T> clazz) {
        if (clazz == null) {
            Logger.warn("getBizImpl clazz为空");
            return null;
        }

        T biz = (T) bizCache.get(clazz);
        if (biz == null) {
            try {
                // Needs an accessible no-argument constructor. On failure the error is logged,
                // nothing is cached, and null is returned, so the next call tries again.
                biz = clazz.newInstance();
                bizCache.put(clazz, biz);
            } catch (Exception e) {
                Logger.error(e.toString());
            }
        }

        return biz;
    }

    public static CloudSyncStatusDao getUserBiz() {
        return getBizImpl(CloudSyncStatusAdapter.class);
    }

    public static SyncStatusDao getProjectDao() {
        return getDatabase().getProjectDao();
    }

    public static SyncRecordDao getDocDao() {
        return getDatabase().getFolderDao();
    }

    public static ProjectDatabase getDatabase() {
        return ProjectDatabase.getInstance(BaseApplication.getInstance());
    }

    public static ScannerDirDao getFileBiz() {
        return getBizImpl(ScannerDirAdapter.class);
    }

    public static ProjectRepository getTaskDao() {
        return getDatabase().getCloudSyncDao();
    }

    public static ScannerDocumentDao getSyncBiz() {
        return getBizImpl(DocumentDataSourceImpl.class);
    }
}
