/*
 * Implements SyncStatusDao on the tb_cloud_sync_status table through Room. UserProfile's userName,
 * token, status and phone properties map to the account, project_id, status and version columns.
 * The constructor builds one insertion adapter, one update adapter and four reusable delete
 * statements on the same RoomDatabase. Delete methods acquire a statement, bind it, run it and
 * release it. Reads acquire a pooled RoomSQLiteQuery and convert each cursor row through
 * mapCursor. Null strings are bound as SQL NULL everywhere rather than passed to bindString.
 */
package app.project;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;
import app.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Every write runs between database.beginTransaction() and database.endTransaction(), and
 * database.setTransactionSuccessful() is reached only when the write returns normally.
 */
public final class SyncStatusDaoImpl implements SyncStatusDao {
  /**
   * Shared by every adapter and statement below; all transactions and queries run on it.
   */
  private final RoomDatabase database;

  /**
   * Its statement is INSERT OR REPLACE, so a row that conflicts with an existing unique key
   * replaces the old row instead of failing.
   */
  private final EntityInsertionAdapter<UserProfile> insertAdapter;

  /**
   * Rewrites the row found by the entity's own account and project_id; OR ABORT makes a constraint
   * conflict abort the statement.
   */
  private final EntityDeletionOrUpdateAdapter<UserProfile> updateAdapter;

  /**
   * Each SharedSQLiteStatement is compiled once and handed out by acquire(); every caller must
   * release() it afterwards so it can be reused.
   */
  private final SharedSQLiteStatement deleteByAccountAndProjectStatement;

  private final SharedSQLiteStatement deleteByProjectStatement;

  private final SharedSQLiteStatement deleteByAccountStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public SyncStatusDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<UserProfile>(database) {
      @Override
      public String createQuery() {
        // Placeholder order is account, project_id, status, version, and bind() below must fill
        // positions 1 to 4 in exactly that order.
        return "INSERT OR REPLACE INTO `tb_cloud_sync_status`(`account`,`project_id`,`status`,`version`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UserProfile entity) {
        // Position 1 gets getUserName(), or SQL NULL when it is null.
        if (entity.getUserName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserName());
        }
        if (entity.getToken() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getToken());
        }
        // Status is bound with no null check because getStatus() returns a primitive.
        statement.bindLong(3, entity.getStatus());
        if (entity.getPhone() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPhone());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserProfile>(database) {
      @Override
      public String createQuery() {
        // Placeholders 5 and 6 belong to the WHERE clause and identify which row is changed.
        return "UPDATE OR ABORT `tb_cloud_sync_status` SET `account` = ?,`project_id` = ?,`status` = ?,`version` = ? WHERE `account` = ? AND `project_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UserProfile entity) {
        if (entity.getUserName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUserName());
        }
        if (entity.getToken() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getToken());
        }
        statement.bindLong(3, entity.getStatus());
        if (entity.getPhone() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPhone());
        }
        // Positions 5 and 6 repeat account and project_id, so the update targets the row holding
        // the entity's current values and cannot move a row to a new account or project.
        if (entity.getUserName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUserName());
        }
        if (entity.getToken() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getToken());
        }
      }
    };
    this.deleteByAccountAndProjectStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM tb_cloud_sync_status WHERE account = ? AND project_id =?";
      }
    };
    this.deleteByProjectStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM tb_cloud_sync_status WHERE project_id =?";
      }
    };
    this.deleteByAccountStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM tb_cloud_sync_status WHERE account =?";
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM tb_cloud_sync_status";
      }
    };
  }

  /**
   * Finds columns by name, so SELECT * works whatever the column order. A column missing from the
   * cursor (index -1) leaves that property at its UserProfile default.
   */
  private UserProfile mapCursor(Cursor cursor) {
    final int _cursorIndexOfUserName = cursor.getColumnIndex("account");
    final int _cursorIndexOfToken = cursor.getColumnIndex("project_id");
    final int _cursorIndexOfStatus = cursor.getColumnIndex("status");
    final int _cursorIndexOfPhone = cursor.getColumnIndex("version");
    final UserProfile _item = new UserProfile();
    if (_cursorIndexOfUserName != -1) {
      final String _tmp = cursor.getString(_cursorIndexOfUserName);
      _item.setUserName(_tmp);
    }
    if (_cursorIndexOfToken != -1) {
      final String _tmp_1 = cursor.getString(_cursorIndexOfToken);
      _item.setToken(_tmp_1);
    }
    if (_cursorIndexOfStatus != -1) {
      // The status column is read as an int to match setStatus.
      final int _tmp_2 = cursor.getInt(_cursorIndexOfStatus);
      _item.setStatus(_tmp_2);
    }
    if (_cursorIndexOfPhone != -1) {
      final String _tmp_3 = cursor.getString(_cursorIndexOfPhone);
      _item.setPhone(_tmp_3);
    }
    return _item;
  }

  @Override
  public int deleteByProjectId(final String projectId) {
    final SupportSQLiteStatement _stmt = deleteByProjectStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (projectId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, projectId);
      }
      // executeUpdateDelete yields the affected-row count, which becomes the return value.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
      // rolls back. The statement is still released for the next caller.
      database.endTransaction();
      deleteByProjectStatement.release(_stmt);
    }
  }

  @Override
  public int deleteByAccount(final String account) {
    final SupportSQLiteStatement _stmt = deleteByAccountStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (account == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, account);
      }
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteByAccountStatement.release(_stmt);
    }
  }

  @Override
  public int deleteByAccountAndProject(final String account, final String projectId) {
    final SupportSQLiteStatement _stmt = deleteByAccountAndProjectStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (account == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, account);
      }
      _argIndex = 2;
      if (projectId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, projectId);
      }
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteByAccountAndProjectStatement.release(_stmt);
    }
  }

  @Override
  public List<UserProfile> getByAccount(final String account) {
    final String _sql = "SELECT * FROM tb_cloud_sync_status WHERE account = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final List<UserProfile> _result = new ArrayList<UserProfile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserProfile _item = mapCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to the pool, on success or on
      // exception alike.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserProfile getByAccountAndProject(final String account, final String projectId) {
    final String _sql = "SELECT * FROM tb_cloud_sync_status WHERE account = ? AND project_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 2;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final UserProfile _result;
      // Only the first row is mapped. Null is returned when nothing matches, and any further
      // matching rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = mapCursor(_cursor);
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
  public List<UserProfile> getByAccountAndStatus(final String account, final int status) {
    final String _sql = "SELECT * FROM tb_cloud_sync_status WHERE account = ? AND status =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 2;
    // The int status is widened to long for binding and compared against the status column.
    _statement.bindLong(_argIndex, status);
    final Cursor _cursor = database.query(_statement);
    try {
      final List<UserProfile> _result = new ArrayList<UserProfile>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserProfile _item = mapCursor(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void update(final UserProfile status) {
    database.beginTransaction();
    try {
      updateAdapter.handle(status);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insert(final UserProfile status) {
    database.beginTransaction();
    try {
      insertAdapter.insert(status);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
