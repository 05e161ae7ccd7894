package com.amazon.device.sync.dx;

import com.amazon.roboguice.activity.RoboFragmentActivity;

/**
 * Base activity for the fragment activities in the Sync DX, all of which
 * use the same Roboguice context name.
 */
class SyncFragmentActivity extends RoboFragmentActivity {

    // Roboguice context name shared by the activities of this application.
    private static final String RoboguiceContext = "amazon.device.sync";

    public SyncFragmentActivity() {
        super(RoboguiceContext);
    }
}
