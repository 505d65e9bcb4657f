/*
 * Concrete AudioDatabase that tells Room how to create, open, validate and clear the single
 * TbRecordInfo table at schema version 2. createOpenHelper wraps a delegate in RoomOpenHelper,
 * whose callbacks create the tables in a fresh file, check the table after a migration and store
 * the opened database. The invalidation tracker watches TbRecordInfo, clearAllTables empties it
 * inside a transaction, and getRecordDao lazily builds one RecordDaoImpl bound to this database.
 */
package com.ellevik.scannerhd.audio.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import dao.RecordDao;
import dao.RecordDaoImpl;

import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AudioDatabase_Impl extends AudioDatabase {
  /**
   * Volatile, so that threads reading the field without locking see the DAO built under the lock
   * in full.
   */
  private volatile RecordDao _recordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 here must match the version that MIGRATION_1_2 reaches.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TbRecordInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `audio_id` TEXT, `file_type` INTEGER, `create_time` INTEGER, `duration` INTEGER, `status` INTEGER, `server_id` TEXT, `url` TEXT, `name` TEXT, `suffix` TEXT, `is_video` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same string passed below as the identity hash to
        // RoomOpenHelper, which compares it with the stored value when the file is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3f8644f513f6e6e3f8f094b20a6773d6\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only TbRecordInfo is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `TbRecordInfo`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks are optional; with none registered, creation simply ends here.
        if (AudioDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AudioDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AudioDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored before internalInitInvalidationTracker runs and before any callback receives it.
        AudioDatabase_Impl.this.mDatabase = _db;
        AudioDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AudioDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AudioDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AudioDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape after migrating: eleven columns, each given as name, type, not-null flag
        // and primary key position, with no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsTbRecordInfo = new HashMap<String, TableInfo.Column>(11);
        _columnsTbRecordInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsTbRecordInfo.put("audio_id", new TableInfo.Column("audio_id", "TEXT", false, 0));
        _columnsTbRecordInfo.put("file_type", new TableInfo.Column("file_type", "INTEGER", false, 0));
        _columnsTbRecordInfo.put("create_time", new TableInfo.Column("create_time", "INTEGER", false, 0));
        _columnsTbRecordInfo.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0));
        _columnsTbRecordInfo.put("status", new TableInfo.Column("status", "INTEGER", false, 0));
        _columnsTbRecordInfo.put("server_id", new TableInfo.Column("server_id", "TEXT", false, 0));
        _columnsTbRecordInfo.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsTbRecordInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsTbRecordInfo.put("suffix", new TableInfo.Column("suffix", "TEXT", false, 0));
        // is_video is the only not-null column besides _id, so a migration that added it without
        // NOT NULL would fail the comparison below.
        _columnsTbRecordInfo.put("is_video", new TableInfo.Column("is_video", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbRecordInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbRecordInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbRecordInfo = new TableInfo("TbRecordInfo", _columnsTbRecordInfo, _foreignKeysTbRecordInfo, _indicesTbRecordInfo);
        final TableInfo _existingTbRecordInfo = TableInfo.read(_db, "TbRecordInfo");
        // Any mismatch throws and stops the open, rather than letting it continue with a different
        // table layout.
        if (!_infoTbRecordInfo.equals(_existingTbRecordInfo)) {
          throw new IllegalStateException("Migration didn't properly handle TbRecordInfo(com.ellevik.scannerhd.audio.db.entity.TbRecordInfo).\n"
                  + " Expected:\n" + _infoTbRecordInfo + "\n"
                  + " Found:\n" + _existingTbRecordInfo);
        }
      }
    }, "3f8644f513f6e6e3f8f094b20a6773d6", "0a34d735bb0094f5fabce1f3b59710e4");
    // The helper factory from the configuration opens the named file using the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    // The finally block always ends the transaction, so a failed DELETE is never marked successful
    // and is rolled back; the table itself stays, only emptied.
    beginTransaction();
    try {
      _db.execSQL("DELETE FROM `TbRecordInfo`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers registered for TbRecordInfo are notified when that table changes.
    return new InvalidationTracker(this, "TbRecordInfo");
  }

  @Override
  public RecordDao getRecordDao() {
    // Fast path without locking once the DAO is built; the synchronized block rechecks, so two
    // first callers still get the same instance.
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDaoImpl(this);
        }
        return _recordDao;
      }
    }
  }
}
