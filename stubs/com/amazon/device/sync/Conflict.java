// Stand-in for the sync SDK: an item changed both here and in the cloud; the cloud's side is kept.
package com.amazon.device.sync;

public class Conflict<T> {
    private final T mLocal;
    private final T mCloud;
    private final boolean mLocalDeleted;
    private final boolean mCloudDeleted;

    Conflict(T local, T cloud, boolean localDeleted, boolean cloudDeleted) {
        mLocal = local;
        mCloud = cloud;
        mLocalDeleted = localDeleted;
        mCloudDeleted = cloudDeleted;
    }

    public T getLocal() {
        return mLocal;
    }

    public T getCloud() {
        return mCloud;
    }

    public boolean isLocalDeleted() {
        return mLocalDeleted;
    }

    public boolean isCloudDeleted() {
        return mCloudDeleted;
    }
}
