/*
 * Adapts a WCDB SQLiteOpenHelper to the SupportOpenHelper interface. The nested subclass forwards
 * each lifecycle override to the matching Callback method, always passing one
 * CipherDatabaseWrapper that is created lazily and then reused. A one-element array made in
 * createDbHelper is shared by the helper and its corruption handler, so a corruption report
 * reaches the same wrapper that the open callbacks received.
 */
package ixvotro;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import config.url.CorruptionHandler;
import sqlite.SupportDatabase;
import sqlite.SupportOpenHelper;

class CipherSupportOpenHelper implements SupportOpenHelper {

    private final CipherSQLiteOpenHelper dbHelper;


    static class CipherSQLiteOpenHelper extends SQLiteOpenHelper {

        final Callback callback;
        final CipherDatabaseWrapper[] wrappers;

        /**
         * Starts false and is set only through the outer setWriteAheadEnabled; e reads it on every
         * open.
         */
        boolean walEnabled;


        CipherSQLiteOpenHelper(Context context, String
                        name, CipherDatabaseWrapper[] p_wrappers, byte[] password, SQLiteCipherSpec cipherSpec,
                        final Callback callback) {
            // The handler is built inside the super call, before any field can be assigned, so it
            // reaches the wrapper through the captured array instead of a field. If corruption is
            // reported before any wrapper exists, the callback is skipped.
            super(context, name, password, cipherSpec,null, callback.version,
                    new CorruptionHandler() {
                        @Override
                        public void onCorruption(SQLiteDatabase dbObj) {
                            CipherDatabaseWrapper wrapper = p_wrappers[0];
                            if (wrapper != null) {
                                callback.onCorruption(wrapper);
                            }
                        }
                    });
            this.callback = callback;
            wrappers = p_wrappers;
            walEnabled = false;
        }

        @Override
        public void e(SQLiteDatabase sqLiteDatabase) {
            // walEnabled is passed to the database before onOpen runs, so the callback sees the
            // database after that call.
            sqLiteDatabase.H0(walEnabled);
            callback.onOpen(getWrapper(sqLiteDatabase));
        }

        @Override
        public void f(SQLiteDatabase db) {
            callback.onCreate(getWrapper(db));
        }

        @Override
        public void g(SQLiteDatabase db, int oldVersion, int newVersion) {
            callback.onUpgrade(getWrapper(db), oldVersion, newVersion);
        }

        @Override
        public void h(SQLiteDatabase db) {
            callback.onConfigure(getWrapper(db));
        }

        @Override
        public void i(SQLiteDatabase db, int oldVersion, int newVersion) {
            callback.onDowngrade(getWrapper(db), oldVersion, newVersion);
        }


        /**
         * Creates the wrapper on the first call and returns that same instance on every later
         * call, whatever database object is passed.
         */
        CipherDatabaseWrapper getWrapper(SQLiteDatabase db) {
            if (wrappers[0] == null) {
                wrappers[0] = new CipherDatabaseWrapper(db);
            }
            return wrappers[0];
        }

        SupportDatabase openWrapper() {
            return getWrapper(super.d());
        }
    }

    CipherSupportOpenHelper(Context context, String name,
                            byte[] password, SQLiteCipherSpec cipherSpec, SupportOpenHelper.Callback callback) {
        dbHelper = createDbHelper(context, name, password, cipherSpec, callback);
    }

    private CipherSQLiteOpenHelper createDbHelper(Context context, String name,
                                                  byte[] password, SQLiteCipherSpec cipherSpec, Callback callback) {
        // Holds at most one wrapper for the helper's lifetime; it starts empty and is filled by
        // getWrapper.
        final CipherDatabaseWrapper[] wrappers = new CipherDatabaseWrapper[1];
        return new CipherSQLiteOpenHelper(context, name, wrappers, password, cipherSpec, callback);
    }

    @Override
    public String getDatabaseName() {
        return dbHelper.c();
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        dbHelper.j(enabled);
    }

    @Override
    public SupportDatabase getWritableDatabase() {
        // Wraps whatever super.d() returns through getWrapper, so repeated calls hand back the
        // same wrapper object.
        return dbHelper.openWrapper();
    }

    /**
     * Package-private setter used by CipherOpenHelperFactory; it only takes effect on the next
     * open, because e reads the field then.
     */
    void setWriteAheadEnabled(boolean walEnabled) {
        dbHelper.walEnabled = walEnabled;
    }
}
