// Stand-in for the sync SDK: what a subscriber is told after a sync, on the main thread.
package com.amazon.device.sync;

import java.util.Set;

public interface SyncableDatasetListener<T> {

    void onChanges(SyncableDatasetInfo dataset, Set<Change<T>> changes);

    void onConflicts(SyncableDatasetInfo dataset, Set<Conflict<T>> conflicts);
}
