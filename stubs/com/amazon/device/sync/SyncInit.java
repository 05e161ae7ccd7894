// Stand-in for the sync SDK's start-up hook: creates the local store before any screen or
// background sync opens it.
package com.amazon.device.sync;

import android.content.Context;

public class SyncInit {

    public void onCreate(Context context) {
        SyncDb.open(context).close();
    }
}
