// Stand-in for the sync SDK: tells subscribers, on the main thread, what a sync brought down.
package com.amazon.device.sync;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Notifications {
    static final List<Subscription> SUBSCRIPTIONS = new CopyOnWriteArrayList<>();

    private Notifications() {}

    public static Subscription subscribeToNamespace(
            String namespace, SyncableDatasetListener<SyncableDatasetInfo> listener) {
        return subscribe(new Subscription(namespace, null, listener));
    }

    public static Subscription subscribeToSyncableStringMap(
            String namespace, String dataset,
            SyncableDatasetListener<Entry<String, String>> listener) {
        return subscribe(new Subscription(namespace, dataset, listener));
    }

    private static Subscription subscribe(Subscription subscription) {
        SUBSCRIPTIONS.add(subscription);
        return subscription;
    }

    /** Tells a dataset's subscribers of its changes, and its namespace's of the dataset. */
    static void datasetSynced(String namespace, String dataset,
            Set<Change<Entry<String, String>>> changes,
            Set<Conflict<Entry<String, String>>> conflicts) {
        if (changes.isEmpty() && conflicts.isEmpty()) {
            return;
        }
        SyncableDatasetInfo info = new SyncableDatasetInfo(dataset);
        for (Subscription subscription : SUBSCRIPTIONS) {
            if (subscription.mNamespace.equals(namespace)
                    && dataset.equals(subscription.mDataset)) {
                deliver(subscription, info, changes, conflicts);
            }
        }
        namespaceChanged(namespace, new Change<>(Change.Type.UPDATED, info));
    }

    static void namespaceChanged(String namespace, Change<SyncableDatasetInfo> change) {
        for (Subscription subscription : SUBSCRIPTIONS) {
            if (subscription.mNamespace.equals(namespace) && subscription.mDataset == null) {
                deliver(subscription, new SyncableDatasetInfo(namespace),
                        Collections.singleton(change), Collections.emptySet());
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(final Subscription subscription, final SyncableDatasetInfo info,
            final Set changes, final Set conflicts) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SyncableDatasetListener listener = subscription.mListener;
                if (SUBSCRIPTIONS.contains(subscription) && !changes.isEmpty()) {
                    listener.onChanges(info, changes);
                }
                if (SUBSCRIPTIONS.contains(subscription) && !conflicts.isEmpty()) {
                    listener.onConflicts(info, conflicts);
                }
            }
        });
    }
}
