/*
 * Room database implementation at schema version 11 for three tables: tb_project,
 * tb_cloud_sync_status and tb_scanner_folder. createOpenHelper builds a RoomOpenHelper delegate
 * that creates, drops and validates these tables and forwards create and open events to registered
 * callbacks. Room calls it and createInvalidationTracker while building the database. Each of the
 * three DAO getters builds its implementation lazily with this database as argument and caches it
 * in a volatile field, so later calls share one instance. clearAllTables empties all three tables
 * in one transaction on the writable connection from the same open helper.
 */
package com.ellevik.scannerhd.scanner.data.project.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.project.FolderDaoImpl;
import app.project.ProjectRepository;
import app.project.SyncRecordDao;
import app.project.SyncRecordDaoImpl;
import app.project.SyncStatusDao;
import app.project.SyncStatusDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class ProjectDatabase_Impl extends ProjectDatabase {
    /**
     * Cached DAO instances, each created at most once under the lock in its getter. They are
     * volatile so that a thread reading a non-null value without the lock sees a fully constructed
     * object.
     */
    private volatile SyncStatusDao scannerFolderDao;
    private volatile SyncRecordDao projectDao;
    private volatile ProjectRepository cloudSyncStatusDao;

    /**
     * Double-checked locking: the unsynchronized read returns quickly once the instance exists.
     * The second null check inside the lock stops two racing threads from each creating one.
     */
    @Override
    public SyncStatusDao getProjectDao() {
        if (scannerFolderDao != null) {
            return scannerFolderDao;
        } else {
            synchronized (this) {
                if(scannerFolderDao == null) {
                    scannerFolderDao = new SyncStatusDaoImpl(this);
                }
                return scannerFolderDao;
            }
        }
    }

    /**
     * Same lazy, double-checked creation as getProjectDao, for the instance cached in projectDao.
     */
    @Override
    public SyncRecordDao getFolderDao() {
        if (projectDao != null) {
            return projectDao;
        } else {
            synchronized (this) {
                if(projectDao == null) {
                    projectDao = new SyncRecordDaoImpl(this);
                }
                return projectDao;
            }
        }
    }

    /**
     * Same lazy creation again; the field and return type are ProjectRepository, while the object
     * built is a FolderDaoImpl bound to this database.
     */
    @Override
    public ProjectRepository getCloudSyncDao() {
        if (cloudSyncStatusDao != null) {
            return cloudSyncStatusDao;
        } else {
            synchronized (this) {
                if(cloudSyncStatusDao == null) {
                    cloudSyncStatusDao = new FolderDaoImpl(this);
                }
                return cloudSyncStatusDao;
            }
        }
    }

    /**
     * Deletes every row but keeps the tables and their schema. beginTransaction and endTransaction
     * go through this database's writable connection, so the deletes on _db share one transaction.
     * If any delete throws, setTransactionSuccessful is skipped and endTransaction in the finally
     * block rolls all three back, leaving no table half cleared.
     */
    @Override
    public void clearAllTables() {
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            // The CREATE statements declare no foreign keys between these tables, so the order of
            // the deletes does not matter.
            _db.execSQL("DELETE FROM `tb_project`");
            _db.execSQL("DELETE FROM `tb_cloud_sync_status`");
            _db.execSQL("DELETE FROM `tb_scanner_folder`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Lists the tables whose writes are tracked so that observers of queries on them are told of
     * changes. Keep this list in step with the tables created in createAllTables.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "tb_project", "tb_cloud_sync_status", "tb_scanner_folder");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Room compares version 11 with the version stored in the file to decide whether
        // migrations run. The first string after the delegate is the identity hash, which must
        // equal the value createAllTables writes into room_master_table; the second is a legacy
        // hash accepted as a fallback. If neither matches on open, Room refuses the database.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(11) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // IF NOT EXISTS lets this run on a file that already holds some of the tables
                // without failing; identifier alone is the primary key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_project` (`identifier` TEXT NOT NULL, `title` TEXT, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `pages` TEXT, `folder_id` INTEGER NOT NULL, `folder_id_str` TEXT, `size_type` INTEGER NOT NULL, `raw_abs_path` TEXT, `raw_abs_path_name` TEXT, `delete_flag` INTEGER NOT NULL, `title_spell` TEXT, `project_type` INTEGER NOT NULL, `isPreview` INTEGER NOT NULL, `useRemoveWatermark` INTEGER NOT NULL, `useAddWatermark` INTEGER NOT NULL, `useAutoEraser` INTEGER NOT NULL, `password` TEXT, PRIMARY KEY(`identifier`))");
                // The primary key is the pair (account, project_id), so one account can hold one
                // row per project, and a second insert for the same pair conflicts.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_cloud_sync_status` (`account` TEXT NOT NULL, `project_id` TEXT NOT NULL, `status` INTEGER NOT NULL, `version` TEXT, PRIMARY KEY(`account`, `project_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_scanner_folder` (`identifier` TEXT NOT NULL, `fid` TEXT NOT NULL, `ancestry_ids` TEXT NOT NULL, `title` TEXT, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `project_count` INTEGER NOT NULL, `raw_abs_path` TEXT, `raw_abs_path_name` TEXT, `delete_flag` INTEGER NOT NULL, `title_spell` TEXT, PRIMARY KEY(`identifier`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // room_master_table keeps a single row at a fixed id. INSERT OR REPLACE overwrites
                // that row, so running createAllTables again after dropAllTables never adds a
                // second row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6c14742ace94e9f907d0e3dc9ffd4b74\")");
            }

            // Drops only the three data tables; room_master_table survives and is rewritten by the
            // next createAllTables. IF EXISTS keeps this from failing when a table was never
            // created.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `tb_project`");
                _db.execSQL("DROP TABLE IF EXISTS `tb_cloud_sync_status`");
                _db.execSQL("DROP TABLE IF EXISTS `tb_scanner_folder`");
            }

            // Runs when the database file is first created, after createAllTables, and passes the
            // event to every registered callback in list order. mCallbacks can be null when none
            // were configured, so the check skips the loop.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (ProjectDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = ProjectDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ProjectDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The connection is stored before internalInitInvalidationTracker and the entries
                // below are called, so all of them run with it already set.
                ProjectDatabase_Impl.this.mDatabase = _db;
                ProjectDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (ProjectDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = ProjectDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ProjectDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Room calls this after migrations to check the resulting schema. For each table it
            // builds the expected TableInfo by hand and compares it with TableInfo.read on the
            // live database. Any difference in columns, foreign keys or indices throws with both
            // descriptions. For example, a migration that left out tb_project.password fails here
            // instead of at the first query.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Capacity 18 equals the column count. In each TableInfo.Column the boolean means
                // NOT NULL, and the last number is the column's position in the primary key, or 0
                // when the column is not part of it.
                final HashMap<String, TableInfo.Column> _columnsTbProject = new HashMap<String, TableInfo.Column>(18);
                _columnsTbProject.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1));
                _columnsTbProject.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsTbProject.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
                _columnsTbProject.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
                _columnsTbProject.put("pages", new TableInfo.Column("pages", "TEXT", false, 0));
                _columnsTbProject.put("folder_id", new TableInfo.Column("folder_id", "INTEGER", true, 0));
                _columnsTbProject.put("folder_id_str", new TableInfo.Column("folder_id_str", "TEXT", false, 0));
                _columnsTbProject.put("size_type", new TableInfo.Column("size_type", "INTEGER", true, 0));
                _columnsTbProject.put("raw_abs_path", new TableInfo.Column("raw_abs_path", "TEXT", false, 0));
                _columnsTbProject.put("raw_abs_path_name", new TableInfo.Column("raw_abs_path_name", "TEXT", false, 0));
                _columnsTbProject.put("delete_flag", new TableInfo.Column("delete_flag", "INTEGER", true, 0));
                _columnsTbProject.put("title_spell", new TableInfo.Column("title_spell", "TEXT", false, 0));
                _columnsTbProject.put("project_type", new TableInfo.Column("project_type", "INTEGER", true, 0));
                _columnsTbProject.put("isPreview", new TableInfo.Column("isPreview", "INTEGER", true, 0));
                _columnsTbProject.put("useRemoveWatermark", new TableInfo.Column("useRemoveWatermark", "INTEGER", true, 0));
                _columnsTbProject.put("useAddWatermark", new TableInfo.Column("useAddWatermark", "INTEGER", true, 0));
                _columnsTbProject.put("useAutoEraser", new TableInfo.Column("useAutoEraser", "INTEGER", true, 0));
                _columnsTbProject.put("password", new TableInfo.Column("password", "TEXT", false, 0));
                // Both sets are empty because the CREATE statement declares no foreign keys or
                // indices, so the live table must have none either.
                final HashSet<TableInfo.ForeignKey> _foreignKeysTbProject = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTbProject = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTbProject = new TableInfo("tb_project", _columnsTbProject, _foreignKeysTbProject, _indicesTbProject);
                final TableInfo _existingTbProject = TableInfo.read(_db, "tb_project");
                if (!_infoTbProject.equals(_existingTbProject)) {
                    throw new IllegalStateException("Migration didn't properly handle tb_project(com.ellevik.scannerhd.scanner.data.project.database.entity.ScannerDocument).\n"
                            + " Expected:\n" + _infoTbProject + "\n"
                            + " Found:\n" + _existingTbProject);
                }
                final HashMap<String, TableInfo.Column> _columnsTbCloudSyncStatus = new HashMap<String, TableInfo.Column>(4);
                _columnsTbCloudSyncStatus.put("account", new TableInfo.Column("account", "TEXT", true, 1));
                // account has key position 1 and project_id has 2, matching the order in PRIMARY
                // KEY(`account`, `project_id`); swapping them would make the comparison fail.
                _columnsTbCloudSyncStatus.put("project_id", new TableInfo.Column("project_id", "TEXT", true, 2));
                _columnsTbCloudSyncStatus.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
                _columnsTbCloudSyncStatus.put("version", new TableInfo.Column("version", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTbCloudSyncStatus = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTbCloudSyncStatus = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTbCloudSyncStatus = new TableInfo("tb_cloud_sync_status", _columnsTbCloudSyncStatus, _foreignKeysTbCloudSyncStatus, _indicesTbCloudSyncStatus);
                final TableInfo _existingTbCloudSyncStatus = TableInfo.read(_db, "tb_cloud_sync_status");
                if (!_infoTbCloudSyncStatus.equals(_existingTbCloudSyncStatus)) {
                    throw new IllegalStateException("Migration didn't properly handle tb_cloud_sync_status(com.ellevik.scannerhd.scanner.data.project.database.entity.CloudSyncStatus).\n"
                            + " Expected:\n" + _infoTbCloudSyncStatus + "\n"
                            + " Found:\n" + _existingTbCloudSyncStatus);
                }
                final HashMap<String, TableInfo.Column> _columnsTbScannerFolder = new HashMap<String, TableInfo.Column>(11);
                _columnsTbScannerFolder.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 1));
                // fid and ancestry_ids are expected NOT NULL, as in the CREATE statement, so a
                // migration that adds them as nullable columns fails the check below.
                _columnsTbScannerFolder.put("fid", new TableInfo.Column("fid", "TEXT", true, 0));
                _columnsTbScannerFolder.put("ancestry_ids", new TableInfo.Column("ancestry_ids", "TEXT", true, 0));
                _columnsTbScannerFolder.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                _columnsTbScannerFolder.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
                _columnsTbScannerFolder.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
                _columnsTbScannerFolder.put("project_count", new TableInfo.Column("project_count", "INTEGER", true, 0));
                _columnsTbScannerFolder.put("raw_abs_path", new TableInfo.Column("raw_abs_path", "TEXT", false, 0));
                _columnsTbScannerFolder.put("raw_abs_path_name", new TableInfo.Column("raw_abs_path_name", "TEXT", false, 0));
                _columnsTbScannerFolder.put("delete_flag", new TableInfo.Column("delete_flag", "INTEGER", true, 0));
                _columnsTbScannerFolder.put("title_spell", new TableInfo.Column("title_spell", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTbScannerFolder = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTbScannerFolder = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTbScannerFolder = new TableInfo("tb_scanner_folder", _columnsTbScannerFolder, _foreignKeysTbScannerFolder, _indicesTbScannerFolder);
                final TableInfo _existingTbScannerFolder = TableInfo.read(_db, "tb_scanner_folder");
                if (!_infoTbScannerFolder.equals(_existingTbScannerFolder)) {
                    throw new IllegalStateException("Migration didn't properly handle tb_scanner_folder(com.ellevik.scannerhd.scanner.data.project.database.entity.ScannerDir).\n"
                            + " Expected:\n" + _infoTbScannerFolder + "\n"
                            + " Found:\n" + _existingTbScannerFolder);
                }
            }
        }, "6c14742ace94e9f907d0e3dc9ffd4b74", "a68534f3f92b37002cc87dcc23fb9d6c");
        // The helper configuration carries the database name and the callback built above; that
        // callback is what makes the create, open and validation steps run.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        // The factory from the Room configuration chooses which SQLite implementation backs the
        // returned helper.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }
}
