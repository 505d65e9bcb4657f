/*
 * Maps ScanRecord objects to and from rows of the SQLite table tb_scanner_folder through Room,
 * putting each record getter into a fixed column: format as identifier, charset as fid, text as
 * ancestry_ids, imagePath as title, scanTime as create_time, duration as update_time, count as
 * project_count, remark as raw_abs_path, location as raw_abs_path_name, type as delete_flag and
 * extra as title_spell. The constructor builds the insert and update adapters and two shared
 * delete statements once, and every write method reuses them inside a transaction. Each read
 * method binds its arguments, runs the query and turns each row into a record through
 * __readFolder. The cursor and query are released in finally, even when the read throws.
 */
package app.project;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.ScanRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder DAO 实现类
 */
public final class FolderDaoImpl implements ProjectRepository {
  /**
   * Database that runs every query and transaction here; every adapter and shared statement below
   * is built against this same instance.
   */
  private final RoomDatabase __db;

  /**
   * Writes one record with INSERT OR REPLACE, so a new row that conflicts on a unique or primary
   * key replaces the stored row instead of failing.
   */
  private final EntityInsertionAdapter<ScanRecord> __insertionAdapterOfScanRecord;

  /**
   * Rewrites all eleven columns of the row whose identifier equals the record's format value; a
   * record with no matching row changes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<ScanRecord> __updateAdapterOfScanRecord;

  /**
   * Compiled once and reused by deleteById through acquire and release, so repeated deletes do not
   * recompile the SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Statement that empties the whole table; no method shown here acquires it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds all four helpers up front, so each later call only binds values and runs them.
   */
  public FolderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScanRecord = new EntityInsertionAdapter<ScanRecord>(__db) {
      @Override
      public String createQuery() {
        // The eleven placeholders follow the column list in order, and bind below must fill them
        // in that same order.
        return "INSERT OR REPLACE INTO `tb_scanner_folder`(`identifier`,`fid`,`ancestry_ids`,`title`,`create_time`,`update_time`,`project_count`,`raw_abs_path`,`raw_abs_path_name`,`delete_flag`,`title_spell`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanRecord value) {
        // Each String getter binds SQL NULL when it returns null and bindString otherwise, because
        // bindString does not take a null value.
        if (value.getFormat() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFormat());
        }
        if (value.getCharset() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCharset());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        if (value.getImagePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImagePath());
        }
        // Numeric getters are bound with bindLong and have no null branch; a null value would fail
        // when it is unboxed, if the getter returns a wrapper type.
        stmt.bindLong(5, value.getScanTime());
        stmt.bindLong(6, value.getDuration());
        stmt.bindLong(7, value.getCount());
        if (value.getRemark() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRemark());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLocation());
        }
        stmt.bindLong(10, value.getType());
        if (value.getExtra() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getExtra());
        }
      }
    };
    this.__updateAdapterOfScanRecord = new EntityDeletionOrUpdateAdapter<ScanRecord>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 11 are the new column values and placeholder 12 is the WHERE key, so
        // bind must supply twelve values.
        return "UPDATE OR ABORT `tb_scanner_folder` SET `identifier` = ?,`fid` = ?,`ancestry_ids` = ?,`title` = ?,`create_time` = ?,`update_time` = ?,`project_count` = ?,`raw_abs_path` = ?,`raw_abs_path_name` = ?,`delete_flag` = ?,`title_spell` = ? WHERE `identifier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanRecord value) {
        // Uses the same column order and null handling as the insert adapter, so a record stores
        // the same way whether inserted or updated.
        if (value.getFormat() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFormat());
        }
        if (value.getCharset() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCharset());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        if (value.getImagePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImagePath());
        }
        stmt.bindLong(5, value.getScanTime());
        stmt.bindLong(6, value.getDuration());
        stmt.bindLong(7, value.getCount());
        if (value.getRemark() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getRemark());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLocation());
        }
        stmt.bindLong(10, value.getType());
        if (value.getExtra() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getExtra());
        }
        // Key for the WHERE clause; the identifier column is set from format and also matched
        // against format, so this update never moves a row to another identifier.
        if (value.getFormat() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getFormat());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Single placeholder, bound by deleteById with the id or with NULL.
        return "DELETE FROM tb_scanner_folder WHERE identifier = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so running it would remove every row, whatever its delete_flag.
        return "DELETE FROM tb_scanner_folder";
      }
    };
  }

  /**
   * Looks columns up by name, so the cursor may come from SELECT * or from a narrower query. A
   * column the cursor lacks gives index -1, and its setter is skipped, leaving that field as the
   * no-arg constructor set it. Reads the row the cursor currently points at and never moves it, so
   * callers must position the cursor first.
   */
  private ScanRecord __readFolder(Cursor _cursor) {
    final int _cursorIndexOfIdentifier = _cursor.getColumnIndex("identifier");
    final int _cursorIndexOfFid = _cursor.getColumnIndex("fid");
    final int _cursorIndexOfAncestryIds = _cursor.getColumnIndex("ancestry_ids");
    final int _cursorIndexOfTitle = _cursor.getColumnIndex("title");
    final int _cursorIndexOfCreateTime = _cursor.getColumnIndex("create_time");
    final int _cursorIndexOfUpdateTime = _cursor.getColumnIndex("update_time");
    final int _cursorIndexOfProjectCount = _cursor.getColumnIndex("project_count");
    final int _cursorIndexOfRawAbsPath = _cursor.getColumnIndex("raw_abs_path");
    final int _cursorIndexOfRawAbsPathName = _cursor.getColumnIndex("raw_abs_path_name");
    final int _cursorIndexOfDeleteFlag = _cursor.getColumnIndex("delete_flag");
    final int _cursorIndexOfTitleSpell = _cursor.getColumnIndex("title_spell");
    // A new object for each row, so records in a result list never share state.
    final ScanRecord _result = new ScanRecord();
    if (_cursorIndexOfIdentifier != -1) {
      final String _tmpIdentifier;
      _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
      _result.setFormat(_tmpIdentifier);
    }
    if (_cursorIndexOfFid != -1) {
      final String _tmpFid;
      _tmpFid = _cursor.getString(_cursorIndexOfFid);
      _result.setCharset(_tmpFid);
    }
    if (_cursorIndexOfAncestryIds != -1) {
      final String _tmpAncestryIds;
      _tmpAncestryIds = _cursor.getString(_cursorIndexOfAncestryIds);
      _result.setText(_tmpAncestryIds);
    }
    if (_cursorIndexOfTitle != -1) {
      final String _tmpTitle;
      _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
      _result.setImagePath(_tmpTitle);
    }
    if (_cursorIndexOfCreateTime != -1) {
      final long _tmpCreateTime;
      _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
      _result.setScanTime(_tmpCreateTime);
    }
    if (_cursorIndexOfUpdateTime != -1) {
      final long _tmpUpdateTime;
      _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
      _result.setDuration(_tmpUpdateTime);
    }
    if (_cursorIndexOfProjectCount != -1) {
      // Read with getInt into an int, so a stored value outside the int range does not come back
      // as stored.
      final int _tmpProjectCount;
      _tmpProjectCount = _cursor.getInt(_cursorIndexOfProjectCount);
      _result.setCount(_tmpProjectCount);
    }
    if (_cursorIndexOfRawAbsPath != -1) {
      final String _tmpRawAbsPath;
      _tmpRawAbsPath = _cursor.getString(_cursorIndexOfRawAbsPath);
      _result.setRemark(_tmpRawAbsPath);
    }
    if (_cursorIndexOfRawAbsPathName != -1) {
      final String _tmpRawAbsPathName;
      _tmpRawAbsPathName = _cursor.getString(_cursorIndexOfRawAbsPathName);
      _result.setLocation(_tmpRawAbsPathName);
    }
    if (_cursorIndexOfDeleteFlag != -1) {
      final int _tmpDeleteFlag;
      _tmpDeleteFlag = _cursor.getInt(_cursorIndexOfDeleteFlag);
      _result.setType(_tmpDeleteFlag);
    }
    if (_cursorIndexOfTitleSpell != -1) {
      final String _tmpTitleSpell;
      _tmpTitleSpell = _cursor.getString(_cursorIndexOfTitleSpell);
      _result.setExtra(_tmpTitleSpell);
    }
    return _result;
  }

  @Override
  public int deleteById(String projectId) {
    // Borrows the shared compiled statement; the finally block hands it back even if the delete
    // throws, so the next call can use it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    // The transaction wraps one statement, and setTransactionSuccessful runs only after the delete
    // succeeds, so a failure rolls it back in endTransaction.
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // SQL compares NULL as unknown, so a null id matches no row and the method returns 0.
      if (projectId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, projectId);
      }
      // Returns how many rows were deleted, 0 when no identifier matched.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public ScanRecord getById(String projectId) {
    final String _sql = "SELECT * FROM tb_scanner_folder WHERE identifier = ?";
    // The second argument is the number of placeholders to bind, one here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final ScanRecord _result;
      // Reads only the first row; if several rows share the identifier, the rest are ignored.
      if (_cursor.moveToFirst()) {
        _result = __readFolder(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScanRecord> getAll() {
    final String _sql = "SELECT * FROM tb_scanner_folder WHERE delete_flag = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Sizes the list to the row count so it does not grow while rows are added.
      final List<ScanRecord> _result = new ArrayList<ScanRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanRecord _item;
        _item = __readFolder(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String findIdentifier(String identifier) {
    final String _sql = "SELECT ancestry_ids FROM tb_scanner_folder WHERE identifier=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (identifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, identifier);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        // Index 0 is the only selected column, so no name lookup is needed.
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScanRecord> getOlderPage(String fid, String cursorTime, int limit) {
    final String _sql = "SELECT * FROM tb_scanner_folder WHERE create_time<? AND fid =? "
        + "AND delete_flag = 0 ORDER BY create_time DESC  LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Placeholders are bound in SQL order, so cursorTime goes first and fid second, although fid
    // is the first parameter.
    int _argIndex = 1;
    if (cursorTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cursorTime);
    }
    _argIndex = 2;
    if (fid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fid);
    }
    _argIndex = 3;
    // SQLite treats a negative LIMIT as no limit, so a negative limit returns every matching row.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<ScanRecord> _result = new ArrayList<ScanRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanRecord _item;
        _item = __readFolder(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countByFolder(String folderId) {
    final String _sql = "SELECT COUNT(*) FROM tb_scanner_folder WHERE fid=? AND delete_flag = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    final Cursor _cursor = __db.query(_statement);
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
  public List<ScanRecord> getByFolder(String folderId) {
    final String _sql = "SELECT * FROM tb_scanner_folder WHERE ancestry_ids "
        + "LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<ScanRecord> _result = new ArrayList<ScanRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanRecord _item;
        _item = __readFolder(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScanRecord> getPreviousPage(String fid, String cursorCreateTime,
      String cursorUpdateTime, int limit) {
    final String _sql = "SELECT * FROM tb_scanner_folder WHERE (update_time<? "
        + "OR (update_time=? AND create_time <? )) AND fid =? AND delete_flag = 0 "
        + "ORDER BY update_time DESC, create_time DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    // cursorUpdateTime fills placeholders 1 and 2 because the WHERE clause names update_time
    // twice, and cursorCreateTime fills placeholder 3.
    int _argIndex = 1;
    if (cursorUpdateTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cursorUpdateTime);
    }
    _argIndex = 2;
    if (cursorUpdateTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cursorUpdateTime);
    }
    _argIndex = 3;
    if (cursorCreateTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cursorCreateTime);
    }
    _argIndex = 4;
    if (fid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fid);
    }
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<ScanRecord> _result = new ArrayList<ScanRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanRecord _item;
        _item = __readFolder(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScanRecord> getNewerPage(String fid, String cursorTime, int limit) {
    final String _sql = "SELECT * FROM tb_scanner_folder WHERE create_time>? AND fid =? "
        + "AND delete_flag = 0 ORDER BY create_time ASC  LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (cursorTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cursorTime);
    }
    _argIndex = 2;
    if (fid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fid);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<ScanRecord> _result = new ArrayList<ScanRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanRecord _item;
        _item = __readFolder(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScanRecord> getActiveByFolder(String folderId) {
    final String _sql = "SELECT * FROM tb_scanner_folder WHERE ancestry_ids "
        + "LIKE '%' || ? || '%' AND delete_flag = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<ScanRecord> _result = new ArrayList<ScanRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanRecord _item;
        _item = __readFolder(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScanRecord> getRecentByFolder(String folderId) {
    final String _sql = "SELECT * FROM tb_scanner_folder WHERE ancestry_ids LIKE '%' || ? || '%' "
        + "AND delete_flag = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<ScanRecord> _result = new ArrayList<ScanRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanRecord _item;
        _item = __readFolder(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countTrash() {
    final String _sql = "SELECT COUNT(*) FROM tb_scanner_folder WHERE delete_flag = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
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
  public List<ScanRecord> getPageByFolderTitleAsc(String folderId, int limit, int offset) {
    final String _sql = "SELECT * FROM tb_scanner_folder WHERE fid =? AND delete_flag = 0 ORDER BY title_spell ASC  LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<ScanRecord> _result = new ArrayList<ScanRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanRecord _item;
        _item = __readFolder(_cursor);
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
    final String _sql = "SELECT COUNT(*) FROM tb_scanner_folder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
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
  public List<ScanRecord> getPageByFolderTitleDesc(String folderId, int limit, int offset) {
    final String _sql = "SELECT * FROM tb_scanner_folder WHERE fid =? AND delete_flag = 0 ORDER BY title_spell DESC  LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (folderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, folderId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<ScanRecord> _result = new ArrayList<ScanRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanRecord _item;
        _item = __readFolder(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScanRecord> getNextPage(String fid, String cursorCreateTime,
      String cursorUpdateTime, int limit) {
    final String _sql = "SELECT * FROM tb_scanner_folder WHERE (update_time>? "
        + " OR (update_time =?  AND create_time >? )) AND fid =? AND delete_flag = 0 ORDER BY update_time ASC, create_time ASC  LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (cursorUpdateTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cursorUpdateTime);
    }
    _argIndex = 2;
    if (cursorUpdateTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cursorUpdateTime);
    }
    _argIndex = 3;
    if (cursorCreateTime == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, cursorCreateTime);
    }
    _argIndex = 4;
    if (fid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fid);
    }
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<ScanRecord> _result = new ArrayList<ScanRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanRecord _item;
        _item = __readFolder(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(ScanRecord record) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfScanRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ScanRecord record) {
    __db.beginTransaction();
    try {
      __updateAdapterOfScanRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ScanRecord> getByDeleteFlag(int deleted) {
    final String _sql = "SELECT * FROM tb_scanner_folder WHERE delete_flag =? ORDER BY update_time DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, deleted);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<ScanRecord> _result = new ArrayList<ScanRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScanRecord _item;
        _item = __readFolder(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
