/*
 * Defines the app's Room database, stored as doc_scanner.db, and its schema migrations from
 * version 1 up to 11. getInstance builds one process-wide instance under a lock and registers
 * every Migration; each Migration delegates to a static helper that creates a table or adds
 * columns with raw SQL. Room runs the matching migrations when it opens an older database, and its
 * generated subclass implements the three abstract DAO accessors.
 */
package com.ellevik.scannerhd.scanner.data.project.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.project.ProjectRepository;
import app.project.SyncRecordDao;
import app.project.SyncStatusDao;

public abstract class ProjectDatabase extends RoomDatabase
{
	/**
	 * Only creates tb_cloud_sync_status; a database at version 1 can instead take migration1To3,
	 * which does this and the folder step in one migration.
	 */
	static final Migration migration1To2 = new Migration(1, 2)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			createCloudSyncStatusTable(database);
		}
	};
	/**
	 * Guards the one-time build of instance in getInstance.
	 */
	private static final Object lock = new Object();

	private static ProjectDatabase instance;

	private static void addFolderIdColumn(SupportSQLiteDatabase database)
	{
		database.execSQL("alter table tb_project add folder_id_str TEXT  DEFAULT \"0\" ");
	}

	private static void addSizeTypeColumn(SupportSQLiteDatabase database)
	{
		// SQLite accepts adding a NOT NULL column only with a non-null default, so existing
		// projects get size_type 0.
		database.execSQL("alter table tb_project add size_type INTEGER NOT NULL DEFAULT 0");
	}

	private static void createScannerFolderTable(SupportSQLiteDatabase database)
	{
		// Created IF NOT EXISTS, so the statement does nothing when the table already exists;
		// later columns of this table come from ALTER statements in later migrations.
		String sql = "CREATE TABLE IF NOT EXISTS tb_scanner_folder(" +
				"identifier TEXT PRIMARY KEY NOT NULL," +
				"fid TEXT NOT NULL DEFAULT 0," +
				"title TEXT," +
				"create_time INTEGER  NOT NULL DEFAULT 0," +
				"update_time INTEGER  NOT NULL DEFAULT 0," +
				"project_count INTEGER  NOT NULL DEFAULT 0" +
				"  )";
		database.execSQL(sql);
	}

	private static String buildCloudSyncStatusSql()
	{
		// The composite primary key allows one status row per account and project pair.
		return "CREATE TABLE IF NOT EXISTS " + "tb_cloud_sync_status" + "(" +
				"account" + " TEXT NOT NULL," +
				"project_id" + " TEXT NOT NULL," +
				"status" + " INTEGER NOT NULL DEFAULT 0," +
				" primary key (" + "account" + "," + "project_id" + ")" +
				" )";
	}

	private static String getDatabaseName()
	{
		// Room uses this as the database file name; a different name would open a separate, empty
		// database file.
		return "doc_scanner.db";
	}

	public static ProjectDatabase getInstance(Context context)
	{
		// double-check locking
		if (instance == null)
		{
			synchronized (lock)
			{
				if (instance == null)
				{
					// Uses the application context so the singleton does not hold on to the
					// Activity or other short-lived context passed in. All eleven migrations are
					// registered, so a database at any version from 1 to 10 has a path up to 11.
					instance = Room.databaseBuilder(
									context.getApplicationContext(),
									ProjectDatabase.class,
									getDatabaseName())
                            .addMigrations(migration1To2)
							.addMigrations(migration1To3)
							.addMigrations( migration2To3)
							.addMigrations(migration3To4)
							.addMigrations(migration4To5)
							.addMigrations(migration5To6)
							.addMigrations(migration6To7)
							.addMigrations(migration7To8)
							.addMigrations(migration8To9)
							.addMigrations(migration9To10)
							.addMigrations(migration10To11)
							.build();
				}
			}
		}
		return instance;
	}

	static final Migration migration2To3 = new Migration(2, 3)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			addFolderSupport(database);
		}
	};

	/**
	 * Combines the work of migration1To2 and migration2To3: the sync status table first, then the
	 * folder table and the folder column.
	 */
	static final Migration migration1To3 = new Migration(1, 3)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			createCloudSyncStatusTable(database);
			addFolderSupport(database);
		}
	};

	static final Migration migration3To4 = new Migration(3, 4)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			addSizeType(database);
		}
	};

	static final Migration migration4To5 = new Migration(4, 5)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			addAncestryIds(database);
		}
	};
	static final Migration migration5To6 = new Migration(5, 6)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			addRawPathColumns(database);
		}
	};
	static final Migration migration6To7 = new Migration(6, 7)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			addCloudSyncVersion(database);
		}
	};

	static final Migration migration7To8 = new Migration(7, 8)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			addProjectType(database);
		}
	};
	static final Migration migration8To9 = new Migration(8, 9)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			addPreviewColumn(database);
		}
	};
	static final Migration migration9To10 = new Migration(9, 10)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			addWatermarkColumns(database);
		}
	};
	static final Migration migration10To11 = new Migration(10, 11)
	{
		@Override
		public void migrate(SupportSQLiteDatabase database)
		{
			addPasswordColumn(database);
		}
	};

	private static void addWatermarkColumns(SupportSQLiteDatabase database) {
		database.beginTransaction();
		// The three columns are added in one transaction: if any statement throws, the exception
		// is printed and not rethrown, endTransaction rolls back all three, and migrate still
		// returns normally.
		try {
			database.execSQL("alter table tb_project add useRemoveWatermark  INTEGER NOT NULL DEFAULT 0");
			database.execSQL("alter table tb_project add useAddWatermark  INTEGER NOT NULL DEFAULT 0");
			database.execSQL("alter table tb_project add useAutoEraser  INTEGER NOT NULL DEFAULT 0");
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	private static void addPasswordColumn(SupportSQLiteDatabase database) {
		database.beginTransaction();
		try {
			// The column is nullable with no default, so existing projects get NULL.
			database.execSQL("alter table tb_project add password   TEXT");
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	private static void createCloudSyncStatusTable(SupportSQLiteDatabase database)
	{
		database.execSQL(buildCloudSyncStatusSql());
	}

	private static void addFolderSupport(SupportSQLiteDatabase database)
	{
		createScannerFolderTable(database);
		addFolderIdColumn(database);
	}

	private static void addSizeType(SupportSQLiteDatabase database)
	{
		addSizeTypeColumn(database);
	}

	private static void addAncestryIds(SupportSQLiteDatabase database)
	{
		// Runs at 4 to 5 and needs tb_scanner_folder, which only migration2To3 or migration1To3
		// creates; this ALTER has no transaction of its own.
		database.execSQL("alter table tb_scanner_folder add ancestry_ids TEXT NOT NULL DEFAULT 0");
	}

	private static void addRawPathColumns(SupportSQLiteDatabase database)
	{
		// Adds the same four columns to tb_scanner_folder and tb_project in one transaction, so a
		// failure leaves neither table changed.
		database.beginTransaction();
		try
		{
			database.execSQL("alter table tb_scanner_folder add raw_abs_path TEXT");
			database.execSQL("alter table tb_scanner_folder add raw_abs_path_name TEXT");
			database.execSQL("alter table tb_scanner_folder add delete_flag INTEGER NOT NULL DEFAULT 0");
			database.execSQL("alter table tb_scanner_folder add title_spell TEXT");

			database.execSQL("alter table tb_project add raw_abs_path TEXT");
			database.execSQL("alter table tb_project add raw_abs_path_name TEXT");
			database.execSQL("alter table tb_project add delete_flag INTEGER NOT NULL DEFAULT 0");
			database.execSQL("alter table tb_project add title_spell TEXT");
			database.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			database.endTransaction();
		}
	}

	private static void addCloudSyncVersion(SupportSQLiteDatabase database)
	{
		database.beginTransaction();
		try
		{
			// Needs tb_cloud_sync_status, created by migration1To2 or migration1To3.
			database.execSQL("alter table tb_cloud_sync_status add version TEXT");
			database.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			database.endTransaction();
		}
	}

	private static void addProjectType(SupportSQLiteDatabase database)
	{
		database.beginTransaction();
		try
		{
			database.execSQL("alter table tb_project add project_type  INTEGER NOT NULL DEFAULT 0");
			database.setTransactionSuccessful();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			database.endTransaction();
		}
	}
	private static void addPreviewColumn(SupportSQLiteDatabase database) {
		database.beginTransaction();
		try {
			// The NOT NULL default gives every existing project isPreview 0.
			database.execSQL("alter table tb_project add isPreview  INTEGER NOT NULL DEFAULT 0");
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	public abstract SyncRecordDao getFolderDao();

	public abstract ProjectRepository getCloudSyncDao();

	public abstract SyncStatusDao getProjectDao();
}
