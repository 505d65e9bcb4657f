/*
 * Builds CipherSupportOpenHelper instances from settings gathered through chained setters. create
 * reads the password, cipher spec and both flags at call time, so the setters must run before
 * create. Later changes do not reach helpers already built, and anything never set stays null or
 * false.
 */
package ixvotro;

import com.tencent.wcdb.database.SQLiteCipherSpec;

import sqlite.SupportOpenHelper;

public class CipherOpenHelperFactory implements SupportOpenHelper.Factory {

    private boolean writeAheadEnabled;
    private byte[] password;
    private SQLiteCipherSpec cipherSpec;
    private boolean dbFlag;


    public CipherOpenHelperFactory() {

    }

    @Override
    public SupportOpenHelper create(SupportOpenHelper.Configuration configuration) {
        // Context, name and callback come from each configuration, while the stored password and
        // cipher spec are reused for every helper this factory creates.
        CipherSupportOpenHelper helper = new CipherSupportOpenHelper(configuration.context, configuration.name, password, cipherSpec, configuration.callback);
        helper.setWriteAheadLoggingEnabled(writeAheadEnabled);
        // dbFlag feeds the helper's own walEnabled field, which is applied each time the database
        // opens; it is separate from the flag forwarded through setWriteAheadLoggingEnabled.
        helper.setWriteAheadEnabled(dbFlag);
        return helper;
    }


    public CipherOpenHelperFactory setDbFlag(boolean dbFlag) {
        this.dbFlag = dbFlag;
        return this;
    }

    public CipherOpenHelperFactory setCipherSpec(SQLiteCipherSpec cipherSpec) {
        this.cipherSpec = cipherSpec;
        return this;
    }

    public CipherOpenHelperFactory setPassword(byte[] password) {
        this.password = password;
        return this;
    }

    public CipherOpenHelperFactory setWriteAheadEnabled(boolean writeAheadEnabled) {
        this.writeAheadEnabled = writeAheadEnabled;
        return this;
    }
}
