package ixvotro;

import com.tencent.wcdb.database.SQLiteProgram;

import sqlite.SupportProgram;

/**
 * Forwards each SupportProgram call unchanged to the wrapped program; indexes and values reach the
 * delegate as given.
 */
class ProgramWrapper implements SupportProgram {
    private final SQLiteProgram delegate;

    ProgramWrapper(SQLiteProgram delegate) {
        this.delegate = delegate;
    }

    @Override
    public void bindLong(int index, long value) {
        delegate.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        delegate.bindDouble(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        delegate.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        delegate.bindBlob(index, value);
    }

    @Override
    public void bindNull(int index) {
        delegate.bindNull(index);
    }

    /**
     * Closes the delegate, so the wrapper can't be used afterwards.
     */
    @Override
    public void close() {
        delegate.close();
    }
}
