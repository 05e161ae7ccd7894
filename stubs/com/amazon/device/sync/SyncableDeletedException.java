// Stand-in for the sync SDK: a sync found the dataset deleted in the cloud.
package com.amazon.device.sync;

public class SyncableDeletedException extends Exception {

    SyncableDeletedException(String dataset) {
        super("Dataset deleted in cloud: " + dataset);
    }
}
