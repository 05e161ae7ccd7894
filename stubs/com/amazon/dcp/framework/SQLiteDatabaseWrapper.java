// Stand-in for the device framework's database wrapper: holds an open SQLiteDatabase.
package com.amazon.dcp.framework;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteDatabaseWrapper {
    private final SQLiteDatabase mDatabase;

    public SQLiteDatabaseWrapper(SQLiteDatabase database) {
        mDatabase = database;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public void close() {
        mDatabase.close();
    }
}
