// Stand-in for the sync SDK: the datasets of a namespace in the local store, read when iterated.
package com.amazon.device.sync;

import com.amazon.dcp.framework.SQLiteDatabaseWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each iterator() call queries the namespace's datasets, sorted by name, leaving out those marked
 * deleted here.
 */
public class SyncableDataDirectory implements Iterable<SyncableDatasetInfo> {
    private final SQLiteDatabaseWrapper mDb;
    private final String mNamespace;

    SyncableDataDirectory(SQLiteDatabaseWrapper db, String namespace) {
        mDb = db;
        mNamespace = namespace;
    }

    @Override
    public Iterator<SyncableDatasetInfo> iterator() {
        List<SyncableDatasetInfo> datasets = new ArrayList<>();
        for (String name : SyncDb.strings(mDb, "SELECT name FROM datasets"
                + " WHERE namespace = ? AND deleted != ? ORDER BY name",
                mNamespace, SyncableDataStore.DELETED_HERE)) {
            datasets.add(new SyncableDatasetInfo(name));
        }
        return datasets.iterator();
    }

    public void close() {
        mDb.close();
    }
}
