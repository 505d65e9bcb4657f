/*
 * Adapts a WCDB SQLiteStatement to SupportStatement by forwarding binds, execution and close
 * straight to the wrapped statement, with no state or checks of its own.
 */
package ixvotro;

import com.tencent.wcdb.database.SQLiteStatement;

import sqlite.SupportStatement;

class StatementWrapper implements SupportStatement {

	private final SQLiteStatement delegate;

	public StatementWrapper(SQLiteStatement sqLiteStatement) {
		this.delegate = sqLiteStatement;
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
	public int executeUpdateDelete() {
		return delegate.x();
	}

	/**
	 * Both execute methods pass the delegate's result back unchanged, so return values mean
	 * whatever they mean for the wrapped statement.
	 */
	@Override
	public long executeInsert() {
		return delegate.r0();
	}

	@Override
	public void close() {
		delegate.close();
	}
}
