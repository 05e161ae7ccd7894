// Stand-in for the sync SDK: a listener registered with Notifications until terminate().
package com.amazon.device.sync;

public class Subscription {
    final String mNamespace;
    // null: every dataset of the namespace, reported as changed datasets.
    final String mDataset;
    final SyncableDatasetListener<?> mListener;

    Subscription(String namespace, String dataset, SyncableDatasetListener<?> listener) {
        mNamespace = namespace;
        mDataset = dataset;
        mListener = listener;
    }

    public void terminate() {
        Notifications.SUBSCRIPTIONS.remove(this);
    }
}
