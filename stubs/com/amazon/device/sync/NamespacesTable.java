// Stand-in for the sync SDK's table of the namespaces that this device has opened.
package com.amazon.device.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.dcp.framework.SQLiteDatabaseWrapper;

import java.util.List;

public final class NamespacesTable {

    private NamespacesTable() {}

    public static List<String> getNamespaces(SQLiteDatabaseWrapper db) {
        return SyncDb.strings(db, "SELECT name FROM namespaces ORDER BY name");
    }

    static void add(SQLiteDatabaseWrapper db, String namespace) {
        ContentValues values = new ContentValues();
        values.put("name", namespace);
        db.getDatabase().insertWithOnConflict(
                "namespaces", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
