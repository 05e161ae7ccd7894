// Stand-in for the sync SDK: names a dataset (or, to a namespace's subscribers, the namespace).
package com.amazon.device.sync;

public class SyncableDatasetInfo {
    private final String mName;

    SyncableDatasetInfo(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
