/*
 * Maps ScanConfig objects to and from rows of tb_project by hand on top of Room. The insert and
 * update binders pair the eighteen columns with ScanConfig properties by position, and readEntity
 * pairs them by name. Writes use adapters and shared statements built once in the constructor, and
 * each write runs inside a transaction. Reads acquire a pooled RoomSQLiteQuery, bind arguments in
 * placeholder order, and turn each cursor row into an object through readEntity. They release
 * cursor and query in a finally block. Listings filter on folder_id_str and delete_flag, and page
 * either by offset or by time keys.
 */
package app.project;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.model.ScanConfig;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one database plus reusable compiled statements, and every method runs synchronously on the
 * caller's thread.
 */
public final class SyncRecordDaoImpl implements SyncRecordDao {
    /**
     * Database that all statements and queries run against; it also owns the transactions opened
     * by the write methods.
     */
    private final RoomDatabase db;

    /**
     * Builds and binds the INSERT OR REPLACE statement, so a row that clashes on a unique key is
     * replaced rather than rejected.
     */
    private final EntityInsertionAdapter<ScanConfig> insertAdapter;

    /**
     * Binds the UPDATE for one entity, whose WHERE key is the same value written into the
     * identifier column.
     */
    private final EntityDeletionOrUpdateAdapter<ScanConfig> updateAdapter;

    /**
     * Reusable DELETE by identifier; callers acquire it before binding and release it afterwards
     * so the compiled statement can be handed out again.
     */
    private final SharedSQLiteStatement deleteByIdStatement;

    /**
     * Reusable statement that removes every row from tb_project.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Only stores the database and creates the adapters and statements; no SQL runs until a method
     * is called.
     */
    public SyncRecordDaoImpl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new EntityInsertionAdapter<ScanConfig>(database) {
            @Override
            public String createQuery() {
                // The column order here fixes the bind positions 1 to 18 used in bind, so adding
                // or moving a column means renumbering every bind call below.
                return "INSERT OR REPLACE INTO `tb_project`(`identifier`,`title`,`create_time`,`update_time`,`pages`,`folder_id`,`folder_id_str`,`size_type`,`raw_abs_path`,`raw_abs_path_name`,`delete_flag`,`title_spell`,`project_type`,`isPreview`,`useRemoveWatermark`,`useAddWatermark`,`useAutoEraser`,`password`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ScanConfig entity) {
                // The identifier column is filled from getAppVersion and title from getTheme;
                // readEntity applies the same pairing in reverse, so both sides must change
                // together. A nullable string that is absent goes through bindNull, so the column
                // stores SQL NULL.
                if (entity.getAppVersion() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getAppVersion());
                }
                if (entity.getTheme() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getTheme());
                }
                // create_time
                statement.bindLong(3, entity.getScanSpeed());
                // update_time
                statement.bindLong(4, entity.getStartTime());
                // pages
                if (entity.getEndTime() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getEndTime());
                }
                // folder_id
                statement.bindLong(6, entity.getWidth());
                // folder_id_str
                if (entity.getDeviceId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getDeviceId());
                }
                // size_type
                statement.bindLong(8, entity.getFps());
                // raw_abs_path
                if (entity.getImageDir() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getImageDir());
                }
                // raw_abs_path_name
                if (entity.getLanguage() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getLanguage());
                }
                // delete_flag
                statement.bindLong(11, entity.getScanMode());
                // title_spell
                if (entity.getCameraId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getCameraId());
                }
                // project_type
                statement.bindLong(13, entity.getRetryCount());
                // isPreview
                int _flag = (entity.isFlashOn() ? 1 : 0);
                statement.bindLong(14, (long) _flag);
                // useRemoveWatermark
                int _flag2 = (entity.isBeepEnabled() ? 1 : 0);
                statement.bindLong(15, (long) _flag2);
                // useAddWatermark
                int _flag3 = (entity.isVibrateEnabled() ? 1 : 0);
                statement.bindLong(16, (long) _flag3);
                // useAutoEraser
                int _flag4 = (entity.isContinuousScan() ? 1 : 0);
                statement.bindLong(17, (long) _flag4);
                // password
                if (entity.getHeight() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.getHeight());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ScanConfig>(database) {
            @Override
            public String createQuery() {
                // Nineteen placeholders: the first eighteen follow the insert's column order and
                // the last is the WHERE key.
                return "UPDATE OR ABORT `tb_project` SET `identifier` = ?,`title` = ?,`create_time` = ?,`update_time` = ?,`pages` = ?,`folder_id` = ?,`folder_id_str` = ?,`size_type` = ?,`raw_abs_path` = ?,`raw_abs_path_name` = ?,`delete_flag` = ?,`title_spell` = ?,`project_type` = ?,`isPreview` = ?,`useRemoveWatermark` = ?,`useAddWatermark` = ?,`useAutoEraser` = ?,`password` = ? WHERE `identifier` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ScanConfig entity) {
                if (entity.getAppVersion() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getAppVersion());
                }
                if (entity.getTheme() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getTheme());
                }
                statement.bindLong(3, entity.getScanSpeed());
                statement.bindLong(4, entity.getStartTime());
                if (entity.getEndTime() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getEndTime());
                }
                statement.bindLong(6, entity.getWidth());
                if (entity.getDeviceId() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getDeviceId());
                }
                statement.bindLong(8, entity.getFps());
                if (entity.getImageDir() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getImageDir());
                }
                if (entity.getLanguage() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getLanguage());
                }
                statement.bindLong(11, entity.getScanMode());
                if (entity.getCameraId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, entity.getCameraId());
                }
                statement.bindLong(13, entity.getRetryCount());
                int _flag = (entity.isFlashOn() ? 1 : 0);
                statement.bindLong(14, (long) _flag);
                int _flag2 = (entity.isBeepEnabled() ? 1 : 0);
                statement.bindLong(15, (long) _flag2);
                int _flag3 = (entity.isVibrateEnabled() ? 1 : 0);
                statement.bindLong(16, (long) _flag3);
                int _flag4 = (entity.isContinuousScan() ? 1 : 0);
                statement.bindLong(17, (long) _flag4);
                if (entity.getHeight() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, entity.getHeight());
                }
                // Position 19 repeats getAppVersion, so the row changed is the one whose
                // identifier equals that value; if no row matches, the table is left as it was.
                if (entity.getAppVersion() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, entity.getAppVersion());
                }
            }
        };
        // Its single placeholder is bound per call in deleteByAccount.
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM tb_project WHERE identifier = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM tb_project";
            }
        };
    }

    /**
     * Builds a ScanConfig from the cursor's current row, looking columns up by name so it works
     * for any SELECT * over tb_project. A column absent from the result gives index -1, and its
     * property keeps whatever new ScanConfig() set. For example, a result holding only identifier
     * and title fills just appVersion and theme.
     */
    private ScanConfig readEntity(Cursor cursor) {
        int _columnIndexOfIdentifier = cursor.getColumnIndex("identifier");
        int _columnIndexOfTitle = cursor.getColumnIndex("title");
        int _columnIndexOfCreateTime = cursor.getColumnIndex("create_time");
        int _columnIndexOfUpdateTime = cursor.getColumnIndex("update_time");
        int _columnIndexOfPages = cursor.getColumnIndex("pages");
        int _columnIndexOfFolderId = cursor.getColumnIndex("folder_id");
        int _columnIndexOfFolderIdStr = cursor.getColumnIndex("folder_id_str");
        int _columnIndexOfSizeType = cursor.getColumnIndex("size_type");
        int _columnIndexOfRawAbsPath = cursor.getColumnIndex("raw_abs_path");
        int _columnIndexOfRawAbsPathName = cursor.getColumnIndex("raw_abs_path_name");
        int _columnIndexOfDeleteFlag = cursor.getColumnIndex("delete_flag");
        int _columnIndexOfTitleSpell = cursor.getColumnIndex("title_spell");
        int _columnIndexOfProjectType = cursor.getColumnIndex("project_type");
        int _columnIndexOfIsPreview = cursor.getColumnIndex("isPreview");
        int _columnIndexOfUseRemoveWatermark = cursor.getColumnIndex("useRemoveWatermark");
        int _columnIndexOfUseAddWatermark = cursor.getColumnIndex("useAddWatermark");
        int _columnIndexOfUseAutoEraser = cursor.getColumnIndex("useAutoEraser");
        int _columnIndexOfPassword = cursor.getColumnIndex("password");
        
        ScanConfig config = new ScanConfig();
        if (_columnIndexOfIdentifier != -1) {
            config.setAppVersion(cursor.getString(_columnIndexOfIdentifier));
        }
        if (_columnIndexOfTitle != -1) {
            config.setTheme(cursor.getString(_columnIndexOfTitle));
        }
        if (_columnIndexOfCreateTime != -1) {
            config.setScanSpeed(cursor.getLong(_columnIndexOfCreateTime));
        }
        if (_columnIndexOfUpdateTime != -1) {
            config.setStartTime(cursor.getLong(_columnIndexOfUpdateTime));
        }
        if (_columnIndexOfPages != -1) {
            config.setEndTime(cursor.getString(_columnIndexOfPages));
        }
        if (_columnIndexOfFolderId != -1) {
            config.setWidth(cursor.getInt(_columnIndexOfFolderId));
        }
        if (_columnIndexOfFolderIdStr != -1) {
            config.setDeviceId(cursor.getString(_columnIndexOfFolderIdStr));
        }
        if (_columnIndexOfSizeType != -1) {
            config.setFps(cursor.getInt(_columnIndexOfSizeType));
        }
        if (_columnIndexOfRawAbsPath != -1) {
            config.setImageDir(cursor.getString(_columnIndexOfRawAbsPath));
        }
        if (_columnIndexOfRawAbsPathName != -1) {
            config.setLanguage(cursor.getString(_columnIndexOfRawAbsPathName));
        }
        if (_columnIndexOfDeleteFlag != -1) {
            config.setScanMode(cursor.getInt(_columnIndexOfDeleteFlag));
        }
        if (_columnIndexOfTitleSpell != -1) {
            config.setCameraId(cursor.getString(_columnIndexOfTitleSpell));
        }
        if (_columnIndexOfProjectType != -1) {
            config.setRetryCount(cursor.getInt(_columnIndexOfProjectType));
        }
        if (_columnIndexOfIsPreview != -1) {
            // Any nonzero integer, not only 1, reads back as true.
            config.setFlashOn(cursor.getInt(_columnIndexOfIsPreview) != 0);
        }
        if (_columnIndexOfUseRemoveWatermark != -1) {
            config.setBeepEnabled(cursor.getInt(_columnIndexOfUseRemoveWatermark) != 0);
        }
        if (_columnIndexOfUseAddWatermark != -1) {
            config.setVibrateEnabled(cursor.getInt(_columnIndexOfUseAddWatermark) != 0);
        }
        if (_columnIndexOfUseAutoEraser != -1) {
            config.setContinuousScan(cursor.getInt(_columnIndexOfUseAutoEraser) != 0);
        }
        if (_columnIndexOfPassword != -1) {
            config.setHeight(cursor.getString(_columnIndexOfPassword));
        }
        return config;
    }

    @Override
    public int deleteByAccount(String identifier) {
        final SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
        // endTransaction in the finally block commits only if setTransactionSuccessful was
        // reached; if executeUpdateDelete throws, the delete is rolled back.
        this.db.beginTransaction();
        try {
            if (identifier == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, identifier);
            }
            final int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            // The statement goes back to the shared pool only after the transaction has ended, so
            // it is not handed out while still in use.
            this.deleteByIdStatement.release(_stmt);
        }
    }

    @Override
    public ScanConfig getByName(String identifier) {
        final String _sql = "SELECT * FROM tb_project WHERE identifier = ?";
        // Acquires a pooled query sized for one argument; releasing it in finally lets the pool
        // entry be reused.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (identifier == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, identifier);
        }
        final Cursor _cursor = this.db.query(_statement);
        try {
            final ScanConfig _result;
            // Only the first row is read, and an empty result makes moveToFirst false and the
            // method return null.
            if (_cursor.moveToFirst()) {
                _result = this.readEntity(_cursor);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query object is released back to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getAll() {
        final String _sql = "SELECT * FROM tb_project WHERE delete_flag = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.db.query(_statement);
        try {
            // Sizing the list by getCount avoids regrowth; an empty cursor yields an empty list,
            // never null.
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getByAccount(String folderIdStr) {
        final String _sql = "SELECT * FROM tb_project WHERE folder_id_str = ? AND delete_flag = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null key binds NULL, and folder_id_str = NULL is never true, so a null folder always
        // yields an empty result; the same holds for every folder-filtered query below.
        if (folderIdStr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderIdStr);
        }
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getByAccountProjectAndStatus(String folderIdStr, String createTime,
                                                          int limit) {
        final String _sql = "SELECT * FROM tb_project WHERE create_time<? AND folder_id_str =? AND delete_flag = 0 ORDER BY create_time DESC  LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // Arguments are bound in placeholder order (createTime, then folder, then limit), which
        // differs from the parameter order.
        if (createTime == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, createTime);
        }
        _argIndex = 2;
        if (folderIdStr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderIdStr);
        }
        _argIndex = 3;
        // limit is bound as an integer, and SQLite treats a negative LIMIT as no upper bound.
        _statement.bindLong(_argIndex, limit);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getMatching(String folderIdStr, String createTime, String updateTime,
                                              int limit) {
        final String _sql = "SELECT * FROM tb_project WHERE (update_time<? OR (update_time=? AND create_time<?)) AND folder_id_str =? AND delete_flag = 0 ORDER BY update_time DESC, create_time DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        // updateTime fills both placeholder 1 and placeholder 2 because the condition tests it
        // once with < and once with =.
        if (updateTime == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, updateTime);
        }
        _argIndex = 2;
        if (updateTime == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, updateTime);
        }
        _argIndex = 3;
        if (createTime == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, createTime);
        }
        _argIndex = 4;
        if (folderIdStr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderIdStr);
        }
        _argIndex = 5;
        _statement.bindLong(_argIndex, limit);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getMatchingPair(String folderIdStr, String createTime,
                                                  int limit) {
        final String _sql = "SELECT * FROM tb_project WHERE create_time>? AND folder_id_str =? AND delete_flag = 0 ORDER BY create_time ASC  LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (createTime == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, createTime);
        }
        _argIndex = 2;
        if (folderIdStr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderIdStr);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, limit);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long count() {
        final String _sql = "SELECT COUNT(*) FROM tb_project WHERE delete_flag = 2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final long _result;
            // COUNT(*) yields one row, so the 0 fallback applies only to a cursor with no row at
            // all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getByAccountPage(String folderIdStr, int limit, int offset) {
        final String _sql = "SELECT * FROM tb_project WHERE folder_id_str =? AND delete_flag = 0 ORDER BY title_spell ASC  LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (folderIdStr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderIdStr);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 3;
        // offset is bound last, after the folder key and the limit, matching placeholder order.
        _statement.bindLong(_argIndex, offset);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long countAll() {
        final String _sql = "SELECT COUNT(*) FROM tb_project";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getPageByAccount(String folderIdStr, int limit, int offset) {
        final String _sql = "SELECT * FROM tb_project WHERE folder_id_str =? AND delete_flag = 0 ORDER BY title_spell DESC  LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (folderIdStr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderIdStr);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 3;
        _statement.bindLong(_argIndex, offset);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getMatchingPage(String folderIdStr, String createTime,
                                                  String updateTime, int limit) {
        final String _sql = "SELECT * FROM tb_project WHERE (update_time>? OR (update_time=? AND create_time>? )) AND folder_id_str =? AND delete_flag = 0 ORDER BY update_time Asc , create_time Asc LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        // updateTime again fills two placeholders. If it is null, neither time comparison can be
        // true and the page is empty.
        if (updateTime == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, updateTime);
        }
        _argIndex = 2;
        if (updateTime == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, updateTime);
        }
        _argIndex = 3;
        if (createTime == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, createTime);
        }
        _argIndex = 4;
        if (folderIdStr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderIdStr);
        }
        _argIndex = 5;
        _statement.bindLong(_argIndex, limit);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(ScanConfig entity) {
        this.db.beginTransaction();
        try {
            this.insertAdapter.insert(entity);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void update(ScanConfig entity) {
        this.db.beginTransaction();
        try {
            this.updateAdapter.handle(entity);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<String> getAllNames() {
        final String _sql = "SELECT identifier FROM tb_project WHERE isPreview = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getByStatus(int deleteFlag) {
        final String _sql = "SELECT * FROM tb_project WHERE delete_flag =? ORDER BY update_time DESC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, deleteFlag);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getPending() {
        final String _sql = "SELECT * FROM tb_project WHERE isPreview = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getByProject(String folderIdStr) {
        final String _sql = "SELECT * FROM tb_project WHERE folder_id_str = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (folderIdStr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderIdStr);
        }
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getByFolder(String folderIdStr) {
        final String _sql = "SELECT * FROM tb_project WHERE folder_id_str = ? AND delete_flag = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (folderIdStr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderIdStr);
        }
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long countByProject(String folderIdStr) {
        final String _sql = "SELECT COUNT(*) FROM tb_project WHERE folder_id_str =? AND delete_flag = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (folderIdStr == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, folderIdStr);
        }
        final Cursor _cursor = this.db.query(_statement);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ScanConfig> getByType(int limit) {
        final String _sql = "SELECT * FROM tb_project WHERE delete_flag=0 ORDER BY update_time DESC  LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final List<ScanConfig> _result = new ArrayList<ScanConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanConfig _item;
                _item = this.readEntity(_cursor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

}
