// Stand-in for the sync SDK's dataset: a map, in key order, whose edits stay in memory until
// flush() writes them to the local store; fetch() reloads it from there. Holds a connection
// to the local store until close().
package com.amazon.device.sync;

import com.amazon.dcp.framework.SQLiteDatabaseWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Future;

public class SyncableStringMap extends TreeMap<String, String> {
    private final SyncableDataStore mStore;
    private final SQLiteDatabaseWrapper mDb;
    private final String mName;
    // The map as the local store had it at the last load or flush.
    private Map<String, String> mStored;

    SyncableStringMap(SyncableDataStore store, SQLiteDatabaseWrapper db, String name) {
        mStore = store;
        mDb = db;
        mName = name;
        load();
    }

    public void flush() throws SyncableDeletedException {
        checkNotDeleted();
        Set<String> keys = new HashSet<>(mStored.keySet());
        keys.addAll(keySet());
        for (String key : keys) {
            if (!Objects.equals(mStored.get(key), get(key))) {
                mStore.storeLocal(mDb, mName, key, get(key));
            }
        }
        mStored = new HashMap<>(this);
    }

    public void fetch() throws SyncableDeletedException {
        checkNotDeleted();
        load();
    }

    /** Syncs this dataset in the background: true when synced, false when the cloud failed. */
    public Future<Boolean> synchronize() {
        return mStore.synchronize(mName);
    }

    public void close() {
        mDb.close();
    }

    private void checkNotDeleted() throws SyncableDeletedException {
        if (mStore.isDeletedInCloud(mDb, mName)) {
            throw new SyncableDeletedException(mName);
        }
    }

    private void load() {
        clear();
        for (Map.Entry<String, String[]> record : mStore.localRecords(mDb, mName).entrySet()) {
            if (record.getValue()[0] != null) {
                put(record.getKey(), record.getValue()[0]);
            }
        }
        mStored = new HashMap<>(this);
    }
}
