package com.ellevik.scannerhd.audio.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import dao.RecordDao;
import dao.RecordDaoImpl;

import roomschema.TableSchema;

import sqlitedb.OpenHelper;
import sqlitedb.SqlDatabase;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class AudioDatabase_Impl extends AudioDatabase {
  /**
   * volatile backs the double-checked creation in getRecordDao.
   */
  private volatile RecordDao _recordDao;

  @Override
  protected OpenHelper f(DatabaseConfiguration configuration) {
    // Delegate(2) carries the schema version, which has to match the version MIGRATION_1_2
    // upgrades to.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void a(SqlDatabase _db) {
        // Creates the full version 2 table for fresh installs. The migration path must end with
        // the same columns, which h verifies.
        _db.execSql("CREATE TABLE IF NOT EXISTS `TbRecordInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `audio_id` TEXT, `file_type` INTEGER, `create_time` INTEGER, `duration` INTEGER, `status` INTEGER, `server_id` TEXT, `url` TEXT, `name` TEXT, `suffix` TEXT, `is_video` INTEGER NOT NULL)");
        _db.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in the row with id 42. It equals the first hash passed
        // to RoomOpenHelper below.
        _db.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3f8644f513f6e6e3f8f094b20a6773d6\")");
      }

      @Override
      public void b(SqlDatabase _db) {
        // Drops the only table this database defines.
        _db.execSql("DROP TABLE IF EXISTS `TbRecordInfo`");
      }

      @Override
      protected void c(SqlDatabase _db) {
        if (AudioDatabase_Impl.this.h_4 != null) {
          // Callbacks run in list order, and a null list skips them. The size is read once, so
          // callbacks added during the loop are not visited.
          for (int _i = 0, _size = AudioDatabase_Impl.this.h_4.size(); _i < _size; _i++) {
            AudioDatabase_Impl.this.h_4.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(SqlDatabase _db) {
        // The opened database is stored before m runs and before any callback receives it.
        AudioDatabase_Impl.this.a = _db;
        AudioDatabase_Impl.this.m(_db);
        if (AudioDatabase_Impl.this.h_4 != null) {
          for (int _i = 0, _size = AudioDatabase_Impl.this.h_4.size(); _i < _size; _i++) {
            AudioDatabase_Impl.this.h_4.get(_i).c(_db);
          }
        }
      }

      @Override
      protected void h(SqlDatabase _db) {
        // The expected schema. Capacity 11 equals the number of columns listed below.
        final HashMap<String, TableSchema.ColumnInfo> _columnsTbRecordInfo = new HashMap<String, TableSchema.ColumnInfo>(11);
        // The fourth argument is the primary-key position: 1 for _id, 0 for every other column.
        _columnsTbRecordInfo.put("_id", new TableSchema.ColumnInfo("_id", "INTEGER", true, 1));
        _columnsTbRecordInfo.put("audio_id", new TableSchema.ColumnInfo("audio_id", "TEXT", false, 0));
        _columnsTbRecordInfo.put("file_type", new TableSchema.ColumnInfo("file_type", "INTEGER", false, 0));
        _columnsTbRecordInfo.put("create_time", new TableSchema.ColumnInfo("create_time", "INTEGER", false, 0));
        _columnsTbRecordInfo.put("duration", new TableSchema.ColumnInfo("duration", "INTEGER", false, 0));
        _columnsTbRecordInfo.put("status", new TableSchema.ColumnInfo("status", "INTEGER", false, 0));
        _columnsTbRecordInfo.put("server_id", new TableSchema.ColumnInfo("server_id", "TEXT", false, 0));
        _columnsTbRecordInfo.put("url", new TableSchema.ColumnInfo("url", "TEXT", false, 0));
        _columnsTbRecordInfo.put("name", new TableSchema.ColumnInfo("name", "TEXT", false, 0));
        _columnsTbRecordInfo.put("suffix", new TableSchema.ColumnInfo("suffix", "TEXT", false, 0));
        _columnsTbRecordInfo.put("is_video", new TableSchema.ColumnInfo("is_video", "INTEGER", true, 0));
        final HashSet<TableSchema.ForeignKeyInfo> _foreignKeysTbRecordInfo = new HashSet<TableSchema.ForeignKeyInfo>(0);
        final HashSet<TableSchema.IndexInfo> _indicesTbRecordInfo = new HashSet<TableSchema.IndexInfo>(0);
        final TableSchema _infoTbRecordInfo = new TableSchema("TbRecordInfo", _columnsTbRecordInfo, _foreignKeysTbRecordInfo, _indicesTbRecordInfo);
        final TableSchema _existingTbRecordInfo = TableSchema.read(_db, "TbRecordInfo");
        // Any difference between the expected and the actual table, nullability included, throws
        // here and stops the database from opening.
        if (!_infoTbRecordInfo.equals(_existingTbRecordInfo)) {
          throw new IllegalStateException("Migration didn't properly handle TbRecordInfo(com.ellevik.scannerhd.audio.db.entity.TbRecordInfo).\n"
                  + " Expected:\n" + _infoTbRecordInfo + "\n"
                  + " Found:\n" + _existingTbRecordInfo);
        }
      }
    }, "3f8644f513f6e6e3f8f094b20a6773d6", "0a34d735bb0094f5fabce1f3b59710e4");
    // Passes the configured name and the callback above to the factory held in the configuration.
    final OpenHelper.Configuration _sqliteConfig = OpenHelper.Configuration.builder(configuration.b)
        .name(configuration.c)
        .callback(_openCallback)
        .build();
    return configuration.a.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker e() {
    // Only TbRecordInfo is tracked for invalidation.
    return new InvalidationTracker(this, "TbRecordInfo");
  }

  @Override
  public RecordDao getRecordDao() {
    // Lock-free once the DAO exists. The second null check inside synchronized makes sure only one
    // RecordDaoImpl is ever created.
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
