// Stand-in for the sync SDK's store of one namespace: its datasets in the local store (SyncDb)
// and their sync with the cloud stand-in (CloudService).
package com.amazon.device.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.dcp.framework.SQLiteDatabaseWrapper;

import java.io.File;
import java.io.IOException;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Keeps every dataset's state in the local SQLite store. Methods that open a connection close it,
 * except openOrCreateStringMap and openDirectory, whose returned objects own theirs. Syncs run one
 * at a time on a shared single-thread executor. Deletions made here go to the cloud first. Then
 * each live dataset is merged key by key against its last-synced base. Last, datasets found only
 * in the cloud are added and announced.
 */
public class SyncableDataStore {
    // States of a dataset (datasets.deleted).
    static final String LIVE = "0";
    static final String DELETED_HERE = "1";
    static final String DELETED_IN_CLOUD = "2";

    private static final String DATASET = "namespace = ? AND name = ?";
    private static final String RECORD = "namespace = ? AND dataset = ? AND key = ?";
    private static final ExecutorService SYNC_EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context mContext;
    private final String mNamespace;
    private final CloudService mCloud;

    private SyncableDataStore(Context context, String namespace) {
        mContext = context;
        mNamespace = namespace;
        mCloud = new CloudService(new File(context.getFilesDir(), "cloud/" + namespace));
    }

    /** The store of a namespace, whose state is all in the local store; lists the namespace. */
    public static SyncableDataStore getInstance(Context context, String namespace) {
        SyncableDataStore store = new SyncableDataStore(context.getApplicationContext(), namespace);
        SQLiteDatabaseWrapper db = SyncDb.open(context);
        try {
            NamespacesTable.add(db, namespace);
        } finally {
            db.close();
        }
        return store;
    }

    public static void clearLocalStorage(Context context) throws IOException {
        if (!context.deleteDatabase(SyncDb.NAME) && context.getDatabasePath(SyncDb.NAME).exists()) {
            throw new IOException("Cannot delete " + context.getDatabasePath(SyncDb.NAME));
        }
    }

    public SyncableStringMap openOrCreateStringMap(String name) {
        SQLiteDatabaseWrapper db = SyncDb.open(mContext);
        insertDataset(db, name);
        // A dataset deleted here and not synced since comes back empty.
        ContentValues live = new ContentValues();
        live.put("deleted", LIVE);
        db.getDatabase().update(
                "datasets", live, DATASET + " AND deleted = ?", args(name, DELETED_HERE));
        return new SyncableStringMap(this, db, name);
    }

    public SyncableDataDirectory openDirectory() {
        return new SyncableDataDirectory(SyncDb.open(mContext), mNamespace);
    }

    /** Takes a dataset off the local list; the namespace's next sync deletes it in the cloud. */
    public void deleteMap(String name) {
        SQLiteDatabaseWrapper db = SyncDb.open(mContext);
        try {
            db.getDatabase().delete("records", "namespace = ? AND dataset = ?", args(name));
            setState(db, name, DELETED_HERE);
        } finally {
            db.close();
        }
    }

    /**
     * Syncs every dataset of the namespace in the background: true when synced, false when the
     * cloud failed.
     */
    public Future<Boolean> synchronize() {
        return synchronize(null);
    }

    Future<Boolean> synchronize(final String dataset) {
        return SYNC_EXECUTOR.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                SQLiteDatabaseWrapper db = SyncDb.open(mContext);
                try {
                    if (dataset == null) {
                        syncNamespace(db);
                    } else {
                        syncDataset(db, dataset);
                    }
                    return true;
                } catch (IOException e) {
                    Log.e("SyncableDataStore", "Sync of " + mNamespace + " failed", e);
                    return false;
                } finally {
                    db.close();
                }
            }
        });
    }

    private void syncNamespace(SQLiteDatabaseWrapper db) throws IOException {
        List<String> inCloud = mCloud.list();
        for (String name : datasetsIn(db, DELETED_HERE)) {
            mCloud.delete(name);
            db.getDatabase().delete("datasets", DATASET, args(name));
            inCloud.remove(name);
        }
        for (String name : datasetsIn(db, LIVE)) {
            syncDataset(db, name);
        }
        for (String name : inCloud) {
            if (insertDataset(db, name)) {
                syncDataset(db, name);
                Notifications.namespaceChanged(
                        mNamespace, new Change<>(Change.Type.ADDED, new SyncableDatasetInfo(name)));
            }
        }
    }

    /**
     * Per key, compares the local value, the cloud's and the one seen at the last sync: a change
     * made here goes up, one made in the cloud comes down as a Change, and one made on both sides
     * keeps the cloud's value and is reported as a Conflict.
     */
    private void syncDataset(SQLiteDatabaseWrapper db, String name) throws IOException {
        Map<String, String> cloud = mCloud.read(name);
        boolean synced = "1".equals(field(db, "synced", name));
        // A dataset that was synced before but is now absent from the cloud is marked deleted in
        // cloud, and its local records are left as they are.
        if (cloud == null && synced) {
            setState(db, name, DELETED_IN_CLOUD);
            return;
        }
        boolean upload = cloud == null;
        if (upload) {
            cloud = new HashMap<>();
        }
        Map<String, String[]> local = localRecords(db, name);
        Set<String> keys = new TreeSet<>(local.keySet());
        keys.addAll(cloud.keySet());
        Set<Change<Entry<String, String>>> changes = new LinkedHashSet<>();
        Set<Conflict<Entry<String, String>>> conflicts = new LinkedHashSet<>();
        SQLiteDatabase database = db.getDatabase();
        database.beginTransaction();
        try {
            for (String key : keys) {
                String[] row = local.get(key);
                String mine = row == null ? null : row[0];
                String base = row == null ? null : row[1];
                String theirs = cloud.get(key);
                String result = theirs;
                // Example with base "a" and mine "b": if theirs is "a", it equals base, so "b" is
                // kept and uploaded. If theirs is "c", both sides differ from base, so a Conflict
                // is recorded and "c" is stored.
                if (Objects.equals(mine, theirs)) {
                    // the same on both sides
                } else if (Objects.equals(theirs, base)) {
                    result = mine;
                    upload = true;
                    if (mine == null) {
                        cloud.remove(key);
                    } else {
                        cloud.put(key, mine);
                    }
                } else if (Objects.equals(mine, base)) {
                    Change.Type type = mine == null ? Change.Type.ADDED
                            : theirs == null ? Change.Type.DELETED : Change.Type.UPDATED;
                    changes.add(new Change<>(type, entry(key, theirs)));
                } else {
                    conflicts.add(new Conflict<>(
                            entry(key, mine), entry(key, theirs), mine == null, theirs == null));
                }
                database.delete("records", RECORD, args(name, key));
                if (result != null) {
                    ContentValues values = record(name, key, result);
                    values.put("base", result);
                    database.insert("records", null, values);
                }
            }
            ContentValues values = new ContentValues();
            values.put("synced", 1);
            values.put("deleted", LIVE);
            database.update("datasets", values, DATASET, args(name));
            if (upload) {
                mCloud.write(name, cloud);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        Notifications.datasetSynced(mNamespace, name, changes, conflicts);
    }

    /** key: {local value (null when deleted here), value at the last sync}. */
    Map<String, String[]> localRecords(SQLiteDatabaseWrapper db, String name) {
        Map<String, String[]> records = new HashMap<>();
        Cursor cursor = db.getDatabase().rawQuery(
                "SELECT key, value, base FROM records WHERE namespace = ? AND dataset = ?",
                args(name));
        try {
            while (cursor.moveToNext()) {
                records.put(cursor.getString(0),
                        new String[] {cursor.getString(1), cursor.getString(2)});
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /** Writes a local edit; a null value deletes the key. */
    void storeLocal(SQLiteDatabaseWrapper db, String name, String key, String value) {
        SQLiteDatabase database = db.getDatabase();
        int updated = database.update("records", record(name, key, value), RECORD, args(name, key));
        if (value == null) {
            // never synced: nothing to delete in the cloud
            database.delete("records", RECORD + " AND base IS NULL", args(name, key));
        } else if (updated == 0) {
            database.insert("records", null, record(name, key, value));
        }
    }

    boolean isDeletedInCloud(SQLiteDatabaseWrapper db, String name) {
        return DELETED_IN_CLOUD.equals(field(db, "deleted", name));
    }

    /** Adds a dataset to the local list unless it is there: true when added. */
    private boolean insertDataset(SQLiteDatabaseWrapper db, String name) {
        ContentValues values = new ContentValues();
        values.put("namespace", mNamespace);
        values.put("name", name);
        return db.getDatabase().insertWithOnConflict(
                "datasets", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    private List<String> datasetsIn(SQLiteDatabaseWrapper db, String state) {
        return SyncDb.strings(db, "SELECT name FROM datasets WHERE namespace = ? AND deleted = ?",
                mNamespace, state);
    }

    private String field(SQLiteDatabaseWrapper db, String column, String name) {
        List<String> values = SyncDb.strings(
                db, "SELECT " + column + " FROM datasets WHERE " + DATASET, args(name));
        return values.isEmpty() ? null : values.get(0);
    }

    private void setState(SQLiteDatabaseWrapper db, String name, String state) {
        ContentValues values = new ContentValues();
        values.put("deleted", state);
        db.getDatabase().update("datasets", values, DATASET, args(name));
    }

    private ContentValues record(String name, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("namespace", mNamespace);
        values.put("dataset", name);
        values.put("key", key);
        values.put("value", value);
        return values;
    }

    private String[] args(String... values) {
        String[] args = new String[values.length + 1];
        args[0] = mNamespace;
        System.arraycopy(values, 0, args, 1, values.length);
        return args;
    }

    private static Entry<String, String> entry(String key, String value) {
        return new SimpleImmutableEntry<>(key, value);
    }
}
