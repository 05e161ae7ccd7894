// Stand-in for the sync SDK: an item that a sync brought down from the cloud.
package com.amazon.device.sync;

public class Change<T> {
    public enum Type { ADDED, UPDATED, DELETED }

    private final Type mType;
    private final T mCurrent;

    Change(Type type, T current) {
        mType = type;
        mCurrent = current;
    }

    public Type getType() {
        return mType;
    }

    public T getCurrent() {
        return mCurrent;
    }
}
