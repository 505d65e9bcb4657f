/*
 * Implements RecordDao on a Room database by binding UserSession objects by hand to rows of the
 * TbRecordInfo table. The constructor builds the insert and update adapters and the shared delete
 * statements once. Each DAO method then either acquires a pooled query or statement, or runs an
 * adapter inside a transaction. Reads go through one cursor converter, and both write adapters
 * bind the same eleven columns in the same order. The converter and both bind methods must
 * therefore change together whenever a column or field mapping changes.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.userdata.UserSession;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class RecordDaoImpl implements RecordDao {
  private final RoomDatabase __db;

  /**
   * Adapter whose bind fills the eleven INSERT placeholders; only insert uses it.
   */
  private final EntityInsertionAdapter<UserSession> __insertionAdapterOfRecordInfoTable;

  /**
   * Adapter used by update; its twelfth placeholder repeats syncTime as the WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter<UserSession> __updateAdapterOfRecordInfoTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Statement reused across deleteByAudioId calls; each acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAudioId;

  public RecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordInfoTable = new EntityInsertionAdapter<UserSession>(__db) {
      @Override
      public String createQuery() {
        // Fields map to columns by position: syncTime to _id, nickname to audio_id, level to
        // file_type, createdAt to create_time, updatedAt to duration, status to status, avatarUrl
        // to server_id, phone to url, email to name, address to suffix, isVip to is_video.
        // nullif(?, 0) inserts NULL rather than 0 into _id when syncTime is 0.
        return "INSERT OR ABORT INTO `TbRecordInfo`(`_id`,`audio_id`,`file_type`,`create_time`,`duration`,`status`,`server_id`,`url`,`name`,`suffix`,`is_video`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSession value) {
        // syncTime is a primitive long, so it is bound directly with no null check.
        stmt.bindLong(1, value.getSyncTime());
        if (value.getNickname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickname());
        }
        // Boxed fields such as level are bound as SQL NULL when absent, which keeps null distinct
        // from 0 in the row.
        if (value.getLevel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getLevel());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getUpdatedAt());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getStatus());
        }
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAvatarUrl());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPhone());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEmail());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAddress());
        }
        // SQLite has no boolean column type, so isVip is stored as 1 or 0.
        final int _tmp = value.isVip() ? 1 : 0;
        stmt.bindLong(11, _tmp);
      }
    };
    this.__updateAdapterOfRecordInfoTable = new EntityDeletionOrUpdateAdapter<UserSession>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and throw, instead of
        // replacing or skipping rows.
        return "UPDATE OR ABORT `TbRecordInfo` SET `_id` = ?,`audio_id` = ?,`file_type` = ?,`create_time` = ?,`duration` = ?,`status` = ?,`server_id` = ?,`url` = ?,`name` = ?,`suffix` = ?,`is_video` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSession value) {
        stmt.bindLong(1, value.getSyncTime());
        if (value.getNickname() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickname());
        }
        if (value.getLevel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getLevel());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCreatedAt());
        }
        if (value.getUpdatedAt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getUpdatedAt());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getStatus());
        }
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAvatarUrl());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPhone());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getEmail());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAddress());
        }
        final int _tmp = value.isVip() ? 1 : 0;
        stmt.bindLong(11, _tmp);
        // The row is found by the entity's current syncTime. Placeholder 1 writes that same value
        // back to _id, so this adapter cannot move a row to a new key.
        stmt.bindLong(12, value.getSyncTime());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM TbRecordInfo";
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM TbRecordInfo WHERE _id = ?";
      }
    };
    this.__preparedStmtOfDeleteByAudioId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM TBRECORDINFO WHERE audio_id = ?";
      }
    };
  }

  private UserSession __entityCursorConverterUserSession(
      Cursor cursor) {
    // getColumnIndex returns -1 for a column the cursor lacks, and each block below then skips its
    // setter, leaving that field as new UserSession() set it. This lets the converter read partial
    // projections.
    final int syncTimeColIndex = cursor.getColumnIndex("_id");
    final int nicknameColIndex = cursor.getColumnIndex("audio_id");
    final int levelColIndex = cursor.getColumnIndex("file_type");
    final int createdAtColIndex = cursor.getColumnIndex("create_time");
    final int updatedAtColIndex = cursor.getColumnIndex("duration");
    final int statusColIndex = cursor.getColumnIndex("status");
    final int avatarUrlColIndex = cursor.getColumnIndex("server_id");
    final int phoneColIndex = cursor.getColumnIndex("url");
    final int emailColIndex = cursor.getColumnIndex("name");
    final int addressColIndex = cursor.getColumnIndex("suffix");
    final int isVipColIndex = cursor.getColumnIndex("is_video");
    final UserSession _entity;
    _entity = new UserSession();
    if (syncTimeColIndex != -1) {
      final long _tmpSyncTime;
      _tmpSyncTime = cursor.getLong(syncTimeColIndex);
      _entity.setSyncTime(_tmpSyncTime);
    }
    if (nicknameColIndex != -1) {
      final String _tmpNickname;
      _tmpNickname = cursor.getString(nicknameColIndex);
      _entity.setNickname(_tmpNickname);
    }
    if (levelColIndex != -1) {
      final Integer _tmpLevel;
      // getInt cannot return null, so isNull is checked first to keep a NULL cell as a null
      // Integer; the Long fields below follow the same rule.
      if (cursor.isNull(levelColIndex)) {
        _tmpLevel = null;
      } else {
        _tmpLevel = cursor.getInt(levelColIndex);
      }
      _entity.setLevel(_tmpLevel);
    }
    if (createdAtColIndex != -1) {
      final Long _tmpCreatedAt;
      if (cursor.isNull(createdAtColIndex)) {
        _tmpCreatedAt = null;
      } else {
        _tmpCreatedAt = cursor.getLong(createdAtColIndex);
      }
      _entity.setCreatedAt(_tmpCreatedAt);
    }
    if (updatedAtColIndex != -1) {
      final Long _tmpUpdatedAt;
      if (cursor.isNull(updatedAtColIndex)) {
        _tmpUpdatedAt = null;
      } else {
        _tmpUpdatedAt = cursor.getLong(updatedAtColIndex);
      }
      _entity.setUpdatedAt(_tmpUpdatedAt);
    }
    if (statusColIndex != -1) {
      final Integer _tmpStatus;
      if (cursor.isNull(statusColIndex)) {
        _tmpStatus = null;
      } else {
        _tmpStatus = cursor.getInt(statusColIndex);
      }
      _entity.setStatus(_tmpStatus);
    }
    if (avatarUrlColIndex != -1) {
      final String _tmpAvatarUrl;
      _tmpAvatarUrl = cursor.getString(avatarUrlColIndex);
      _entity.setAvatarUrl(_tmpAvatarUrl);
    }
    if (phoneColIndex != -1) {
      final String _tmpPhone;
      _tmpPhone = cursor.getString(phoneColIndex);
      _entity.setPhone(_tmpPhone);
    }
    if (emailColIndex != -1) {
      final String _tmpEmail;
      _tmpEmail = cursor.getString(emailColIndex);
      _entity.setEmail(_tmpEmail);
    }
    if (addressColIndex != -1) {
      final String _tmpAddress;
      _tmpAddress = cursor.getString(addressColIndex);
      _entity.setAddress(_tmpAddress);
    }
    if (isVipColIndex != -1) {
      final boolean _tmpIsVip;
      final int _tmp;
      // Any nonzero value reads as true; for example a stored 2 gives isVip true.
      _tmp = cursor.getInt(isVipColIndex);
      _tmpIsVip = _tmp != 0;
      _entity.setVip(_tmpIsVip);
    }
    return _entity;
  }

  @Override
  public List<UserSession> getAll() {
    final String _sql = "SELECT * FROM TbRecordInfo";
    // Takes zero bind arguments; the statement comes from Room's pool and goes back through
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs synchronously on the calling thread.
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is presized from the cursor count, and an empty table yields an empty list, never
      // null.
      final List<UserSession> _result = new ArrayList<UserSession>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserSession _item;
        _item = __entityCursorConverterUserSession(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int update(final UserSession record) {
    // Inside the transaction, setTransactionSuccessful must run before endTransaction for the
    // write to commit. If handle throws, endTransaction runs without it and the change is rolled
    // back.
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, which is 0 when no row has an _id equal to the
      // record's syncTime.
      int _result = __updateAdapterOfRecordInfoTable.handle(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final UserSession record) {
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted row, which covers the case where a syncTime of 0 left
      // _id to the database.
      long _result = __insertionAdapterOfRecordInfoTable.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserSession findByAudioId(String audio_id) {
    final String _sql = "SELECT * FROM TbRecordInfo WHERE audio_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null audio_id is bound as NULL, and audio_id = NULL is never true in SQL, so a null
    // argument finds nothing and returns null.
    if (audio_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, audio_id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final UserSession _result;
      // Only the first matching row is converted; if several rows share an audio_id, the query
      // does not fix which one comes first.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverterUserSession(_cursor);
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
  public int deleteByAudioId(String audio_id) {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAudioId.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (audio_id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, audio_id);
      }
      // Returns the count of deleted rows, and a null audio_id matches no row and returns 0. The
      // uppercase table name still reaches TbRecordInfo because SQLite table names are
      // case-insensitive.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByAudioId.release(_stmt);
    }
  }
}
