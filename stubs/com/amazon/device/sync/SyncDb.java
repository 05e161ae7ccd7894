// Stand-in for the sync SDK's local store: one SQLite database of namespaces, datasets and records.
package com.amazon.device.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.dcp.framework.SQLiteDatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public final class SyncDb extends SQLiteOpenHelper {
    static final String NAME = "sync.db";

    private SyncDb(Context context) {
        super(context, NAME, null, 1);
    }

    /** Opens a connection to the local store; the caller closes it. */
    public static SQLiteDatabaseWrapper open(Context context) {
        return new SQLiteDatabaseWrapper(
                new SyncDb(context.getApplicationContext()).getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE namespaces (name TEXT PRIMARY KEY)");
        // deleted: see SyncableDataStore.LIVE, DELETED_HERE and DELETED_IN_CLOUD.
        db.execSQL("CREATE TABLE datasets (namespace TEXT, name TEXT, synced INTEGER DEFAULT 0,"
                + " deleted INTEGER DEFAULT 0, PRIMARY KEY (namespace, name))");
        // value: NULL when deleted here since the last sync; base: the value at the last sync.
        db.execSQL("CREATE TABLE records (namespace TEXT, dataset TEXT, key TEXT, value TEXT,"
                + " base TEXT, PRIMARY KEY (namespace, dataset, key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The first column of each row that the query gives. */
    static List<String> strings(SQLiteDatabaseWrapper db, String sql, String... args) {
        List<String> result = new ArrayList<>();
        Cursor cursor = db.getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
