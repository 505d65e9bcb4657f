/*
 * Adapts the i_2 delegate to SupportProgram by forwarding each bind call and close one to one. It
 * keeps no state of its own, and indexes and values pass through unchanged, so index base and null
 * handling follow the delegate.
 */
package ixvotro;

import com.tencent.wcdb.database.i_2;

import sqlite.SupportProgram;

class ProgramWrapper implements SupportProgram {
    private final i_2 delegate;

    ProgramWrapper(i_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void bindLong(int index, long value) {
        delegate.H(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        delegate.B(index, value);
    }

    @Override
    public void bindString(int index, String value) {
        delegate.t(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        delegate.O(index, value);
    }

    @Override
    public void bindNull(int index) {
        delegate.Z(index);
    }

    @Override
    public void close() {
        delegate.close();
    }
}
