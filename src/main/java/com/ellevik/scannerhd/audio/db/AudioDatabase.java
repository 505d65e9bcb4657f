/*
 * Room database for audio records, exposed as one lazily built instance. getInstance builds it
 * under a class lock with a second null check, so concurrent first calls create only one instance,
 * and the volatile field publishes it to other threads. The context matters only on the first
 * call.
 */
package com.ellevik.scannerhd.audio.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import dao.RecordDao;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class AudioDatabase extends RoomDatabase {
    public abstract RecordDao getRecordDao();

    private static volatile AudioDatabase INSTANCE;

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Going from schema version 1 to 2 adds four columns to TbRecordInfo. is_video needs a
            // default because SQLite cannot add a NOT NULL column without one, and its shape must
            // match the validation run after migrating.
            database.execSQL("ALTER TABLE TbRecordInfo ADD COLUMN url TEXT DEFAULT \"\"");
            database.execSQL("ALTER TABLE TbRecordInfo ADD COLUMN name TEXT DEFAULT \"\"");
            database.execSQL("ALTER TABLE TbRecordInfo ADD COLUMN suffix TEXT DEFAULT \"\"");
            database.execSQL("ALTER TABLE TbRecordInfo ADD COLUMN is_video INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static AudioDatabase buildDatabase(final Context context) {
        return Room.databaseBuilder(context.getApplicationContext(),
                        AudioDatabase.class,
                        "audio.db")
                .addMigrations(MIGRATION_1_2)
                .build();
    }

    public static AudioDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (AudioDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context);
                }
            }
        }
        return INSTANCE;
    }
}
